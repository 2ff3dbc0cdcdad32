/*
 * Settings screen state, defaulting to a 500 m radius, every notification on and quiet mode off.
 */
package ru.zaldadex.app.ui.settings

/**
 * As a data class, copy() can derive each changed state.
 */
data class SettingsState(
    val radiusM: Int = 500,
    val notifyMatches: Boolean = true,
    val notifyBookings: Boolean = true,
    val notifyChat: Boolean = true,
    val notifyReminders: Boolean = true,
    val quietEnabled: Boolean = false,
    val loading: Boolean = false,
    val saved: Boolean = false,
    val error: String? = null,
)
