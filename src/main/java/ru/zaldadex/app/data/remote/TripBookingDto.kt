/*
 * Decoded trip booking; id, status, seats and cost share are required, while the other fields
 * default to null when absent.
 */
package ru.zaldadex.app.data.remote

import kotlinx.serialization.Serializable

@Serializable
data class TripBookingDto(
    val id: String,
    val status: String,
    val seats: Int,
    val costShare: Int,
    val decisionDeadline: String? = null,
    val passenger: DriverBrief? = null,
    val pickup: String? = null,
    val dropoff: String? = null,
)
