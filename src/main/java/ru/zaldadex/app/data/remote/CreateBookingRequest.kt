/*
 * Serializable request for booking seats on a trip between a pickup and a dropoff stop; when
 * omitted, seats is 1, method is "cash" and requestId is null.
 */
package ru.zaldadex.app.data.remote

import kotlinx.serialization.Serializable

@Serializable
data class CreateBookingRequest(
    val tripId: String,
    val pickupStopId: Long,
    val dropoffStopId: Long,
    val seats: Int = 1,
    val method: String = "cash",
    val requestId: String? = null,
)
