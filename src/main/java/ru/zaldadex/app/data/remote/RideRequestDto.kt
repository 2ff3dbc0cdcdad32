/*
 * Holds one serializable ride request, identified by a required id; every other field is optional.
 */
package ru.zaldadex.app.data.remote

import kotlinx.serialization.Serializable

/**
 * When decoded, absent fields take their defaults (null or false), but a missing id fails.
 */
@Serializable
data class RideRequestDto(
    val id: String,
    val status: String? = null,
    val desiredAt: String? = null,
    val windowMin: Int? = null,
    val seats: Int? = null,
    val expiresAt: String? = null,
    val pickup: String? = null,
    val dropoff: String? = null,
    val needsChildSeat: Boolean = false
)
