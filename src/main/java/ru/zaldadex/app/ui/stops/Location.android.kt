/*
 * Builds a Locator for coarse location. Its three lambdas share one permission launcher and one
 * permission check. request opens the system prompt, and the launcher callback sends the answer to
 * onLocation with the cached point, or to onDenied. ifGranted reports silently, and only when
 * permission is already held. last reads the cached point with no callback at all.
 */
package ru.zaldadex.app.ui.stops

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.location.LocationManager
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.platform.LocalContext
import androidx.core.content.ContextCompat

/**
 * Android locator: asks for ACCESS_COARSE_LOCATION and reports the last known point.
 * onLocation: a cached point arrives (null = no permission / no fix); onDenied: the user refused.
 */
@Composable
fun rememberLocator(
    onLocation: (Pair<Double, Double>?) -> Unit,
    onDenied: () -> Unit,
): Locator {
    val context = LocalContext.current
    // Holding the callbacks as updated state lets the remembered Locator and launcher call the
    // newest lambdas after recomposition, not the ones captured first.
    val currentOnLocation by rememberUpdatedState(onLocation)
    val currentOnDenied by rememberUpdatedState(onDenied)

    val launcher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.RequestPermission(),
    ) { granted ->
        if (granted) currentOnLocation(lastKnownLocation(context)) else currentOnDenied()
    }

    // Keyed on context and launcher, so the same Locator instance survives recompositions until
    // one of them changes.
    return remember(context, launcher) {
        Locator(
            request = { launcher.launch(Manifest.permission.ACCESS_COARSE_LOCATION) },
            ifGranted = {
                if (granted(context)) {
                    // This can still deliver null when no provider has a cached point; without
                    // permission nothing is delivered and onDenied is not called.
                    currentOnLocation(lastKnownLocation(context))
                }
            },
            last = { lastKnownLocation(context) },
        )
    }
}

private fun granted(context: Context): Boolean =
    ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) ==
        PackageManager.PERMISSION_GRANTED

/**
 * Best available last-known position via LocationManager. null without permission.
 * NOTE: cached point, not a live fix.
 */
private fun lastKnownLocation(context: Context): Pair<Double, Double>? {
    if (!granted(context)) return null
    val lm = context.getSystemService(Context.LOCATION_SERVICE) as? LocationManager ?: return null
    // Network is tried before GPS, and the first provider with a cached point wins.
    for (provider in listOf(LocationManager.NETWORK_PROVIDER, LocationManager.GPS_PROVIDER)) {
        // An exception from the lookup, such as a provider missing on the device, is treated as no
        // fix, and the next provider is tried.
        val loc = runCatching { lm.getLastKnownLocation(provider) }.getOrNull()
        if (loc != null) return loc.latitude to loc.longitude
    }
    return null
}
