package ru.zaldadex.app.ui.stops

import androidx.compose.runtime.Composable

/**
 * Platform-neutral location access for shared UI code.
 */
class Locator(
    /** Request ACCESS_COARSE_LOCATION. Delivers via onLocation/onDenied. */
    val request: () -> Unit,
    /** Delivers the cached point via onLocation when permission is already granted, without any prompt. */
    val ifGranted: () -> Unit,
    /** The OS cached "last known" point, or null. */
    val last: () -> Pair<Double, Double>?,
)

/**
 * @param onLocation a cached point arrives (null = no permission / no fix).
 * @param onDenied the user refused.
 */
@Composable
expect fun rememberLocator(
    onLocation: (Pair<Double, Double>?) -> Unit,
    onDenied: () -> Unit,
): Locator
