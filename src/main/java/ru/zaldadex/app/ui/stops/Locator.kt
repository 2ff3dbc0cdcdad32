package ru.zaldadex.app.ui.stops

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
