/*
 * Serializable data holder for a settings update that carries optional notification fields and two
 * quiet-range integers.
 */
package ru.zaldadex.app.data.remote

import kotlinx.serialization.Serializable

/**
 * Every field is nullable and defaults to null, so a caller can fill in any subset.
 */
@Serializable
data class UpdateSettingsRequest(
    val notifyRadiusM: Int? = null,
    val notifyMatches: Boolean? = null,
    val notifyBookings: Boolean? = null,
    val notifyChat: Boolean? = null,
    val notifyReminders: Boolean? = null,
    val quietFromMin: Int? = null,
    val quietToMin: Int? = null,
)
