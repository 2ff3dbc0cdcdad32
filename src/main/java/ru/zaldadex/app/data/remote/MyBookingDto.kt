/*
 * Holds one booking as decoded by kotlinx.serialization, combining its status, trip, route, seat
 * counts, price breakdown and nested driver and vehicle summaries.
 */
package ru.zaldadex.app.data.remote

import kotlinx.serialization.Serializable

/**
 * Fields with defaults may be absent from the input; decoding throws if any field without a
 * default is missing.
 */
@Serializable
data class MyBookingDto(
    val id: String,
    val status: String,
    val tripId: String,
    val tripStatus: String,
    val departureAt: String,
    val pickup: String,
    val dropoff: String,
    val seats: Int,
    val costShare: Int,
    val serviceFee: Int,
    val total: Int,
    val method: String,
    val decisionDeadline: String? = null,
    val canReview: Boolean = false,
    val seatsTotal: Int = 0,
    val seatsFree: Int = 0,
    val seatsTaken: Int = 0,
    val driver: DriverBrief,
    val vehicle: VehicleBrief
)
