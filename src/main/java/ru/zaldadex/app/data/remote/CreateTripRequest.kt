/*
 * Serializable request body for creating a trip between two stops.
 */
package ru.zaldadex.app.data.remote

import kotlinx.serialization.Serializable

/**
 * When omitted, departureWindowMin defaults to 10 and autoApprove to false.
 */
@Serializable
data class CreateTripRequest(
    val originStopId: Long,
    val destStopId: Long,
    val vehicleId: String,
    val departureAt: String,
    val departureWindowMin: Int = 10,
    val seatsTotal: Int,
    val costSharePerSeat: Int,
    val autoApprove: Boolean = false,
)
