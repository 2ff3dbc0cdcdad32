/*
 * Paints the status bar with the surface colour after each successful composition, and picks light
 * or dark status-bar icons to match the theme.
 */
package ru.zaldadex.app.core.design

import android.app.Activity
import androidx.compose.runtime.Composable
import androidx.compose.runtime.SideEffect
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.platform.LocalView
import androidx.core.view.WindowCompat

@Composable
fun SystemBarsEffect(surface: Color, darkTheme: Boolean) {
    val view = LocalView.current
    // Skipped in edit-mode previews, so the Activity cast below only runs in a real window.
    if (view.isInEditMode) return
    SideEffect {
        val window = (view.context as Activity).window
        window.statusBarColor = surface.toArgb()
        // Dark icons are requested only when darkTheme is false, keeping them readable against a
        // light surface.
        WindowCompat.getInsetsController(window, view).isAppearanceLightStatusBars = !darkTheme
    }
}
