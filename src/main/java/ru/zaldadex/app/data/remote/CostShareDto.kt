/*
 * Holds three per-seat integer amounts for kotlinx serialization: a cap, a recommended value and a
 * service fee.
 */
package ru.zaldadex.app.data.remote

import kotlinx.serialization.Serializable

@Serializable
data class CostShareDto(
    val capPerSeat: Int,
    val recommendedPerSeat: Int,
    val serviceFeePerSeat: Int,
)
