/*
 * Immutable state of a multi-step trip creation form, with derived values for departure time, seat
 * limit and whether the current step may advance.
 */
package ru.zaldadex.app.ui.driver

import java.time.Instant
import java.time.temporal.ChronoUnit

import ru.zaldadex.app.data.remote.EstimateResponse
import ru.zaldadex.app.data.remote.StopDto
import ru.zaldadex.app.data.remote.VehicleDto

data class CreateTripState(
    val step: Int = 1,
    val pickup: StopDto? = null,
    val dropoff: StopDto? = null,
    val vehicles: List<VehicleDto> = emptyList(),
    val vehicleId: String? = null,
    val departureInMinutes: Int = 60,
    val seatsTotal: Int = 2,
    val autoApprove: Boolean = false,
    val costSharePerSeat: Int = 0,
    val estimate: EstimateResponse? = null,
    val estimating: Boolean = false,
    val publishing: Boolean = false,
    val published: Boolean = false,
    val error: String? = null,
) {
    /**
     * Recomputed from the clock on every read, so 60 minutes gives now plus one hour as a UTC ISO
     * string, and two reads can differ.
     */
    val departureAtIso: String
        get() = Instant.now().plus(departureInMinutes.toLong(), ChronoUnit.MINUTES).toString()

    // Seats of the selected vehicle, or 4 when none is selected
    val maxSeats: Int
        get() = vehicles.firstOrNull { it.id == vehicleId }?.seatsTotal ?: 4

    val canGoNext: Boolean
        get() = when (step) {
            1 -> pickup != null && dropoff != null && vehicleId != null && pickup.id != dropoff.id
            // With a three-seat vehicle, seatsTotal 4 fails this check; steps other than 1 and 2
            // always pass.
            2 -> seatsTotal in 1..maxSeats
            else -> true
        }
}
