package ru.zaldadex.app.data.remote

import kotlinx.serialization.Serializable

/**
 * Сводка собственной поездки.
 */
@Serializable
data class MyTripDto(
    val id: String,
    val status: String,
    /** Время отправления. */
    val departureAt: String,
    val origin: String,
    val destination: String,
    val seatsTotal: Int,
    val seatsFree: Int,
    val costSharePerSeat: Int,
    val distanceKm: Double,
    /** Сколько заявок на эту поездку ждут решения. */
    val pendingRequests: Int = 0,
    /** Сумма компенсаций пассажирам этой поездки. */
    val compensationTotal: Int = 0,
)
