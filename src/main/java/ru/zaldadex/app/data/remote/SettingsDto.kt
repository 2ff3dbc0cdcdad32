/*
 * Serializable notification settings; fields missing from the input fall back to the defaults
 * declared here, and quiet-hour bounds stay null unless supplied.
 */
package ru.zaldadex.app.data.remote

import kotlinx.serialization.Serializable

@Serializable
data class SettingsDto(
    val notifyRadiusM: Int = 500,
    val notifyMatches: Boolean = true,
    val notifyBookings: Boolean = true,
    val notifyChat: Boolean = true,
    val notifyReminders: Boolean = true,
    val quietFromMin: Int? = null,
    val quietToMin: Int? = null,
)
