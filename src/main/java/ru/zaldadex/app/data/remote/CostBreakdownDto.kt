/*
 * Serializable trip cost record with no defaults, so every field is required; fuel figures are
 * fractional and costs are whole numbers.
 */
package ru.zaldadex.app.data.remote

import kotlinx.serialization.Serializable

@Serializable
data class CostBreakdownDto(
    val fuelLiters: Double,
    val fuelPricePerLiter: Double,
    val fuelCost: Int,
    val operatingCost: Int,
    val totalTripCost: Int,
    val splitBetween: Int,
    val yourShare: Int,
)
