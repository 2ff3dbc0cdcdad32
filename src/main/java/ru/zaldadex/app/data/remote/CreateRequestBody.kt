/*
 * Serializable body for creating a request between pickup and dropoff stops; omitted arguments
 * take the listed defaults.
 */
package ru.zaldadex.app.data.remote

import kotlinx.serialization.Serializable

@Serializable
data class CreateRequestBody(
    val pickupStopId: Long,
    val dropoffStopId: Long,
    val desiredAt: String,
    val windowMin: Int = 30,
    val seats: Int = 1,
    val maxCostShare: Int? = null,
    val needsChildSeat: Boolean = false,
)
