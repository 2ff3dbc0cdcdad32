/*
 * Holds one trip's details as decoded from a remote payload; only id, status and departureAt are
 * required, while every other field has a null, false or empty default.
 */
package ru.zaldadex.app.data.remote

import kotlinx.serialization.Serializable

/**
 * Because of these defaults, kotlinx.serialization treats those keys as optional, so a payload
 * that leaves them out still decodes.
 */
@Serializable
data class TripDetailsDto(
    val id: String,
    val status: String,
    val departureAt: String,
    val departureWindowMin: Int? = null,
    val origin: TripStopRefDto? = null,
    val destination: TripStopRefDto? = null,
    val seatsTotal: Int? = null,
    val seatsFree: Int? = null,
    val costSharePerSeat: Int? = null,
    val distanceKm: Double? = null,
    val durationMin: Int? = null,
    val isDriver: Boolean = false,
    val driver: DriverBrief? = null,
    val vehicle: VehicleBrief? = null,
    val bookings: List<TripBookingDto> = emptyList(),
    val geometry: List<List<Double>> = emptyList(),
)
