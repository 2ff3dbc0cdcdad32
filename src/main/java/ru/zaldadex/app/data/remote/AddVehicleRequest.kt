/*
 * Holds the vehicle data sent when adding a vehicle, encoded and decoded as JSON-style objects by
 * kotlinx.serialization.
 */
package ru.zaldadex.app.data.remote

import kotlinx.serialization.Serializable

/**
 * When decoding, year and the stsNumber and osago fields may be absent and then become null.
 */
@Serializable
data class AddVehicleRequest(
    val brand: String,
    val model: String,
    val color: String,
    val plate: String,
    val year: Int? = null,
    val seatsTotal: Int,
    val consumptionL100km: Double,
    val fuelType: String,
    val stsNumber: String? = null,
    val osagoNumber: String? = null,
    val osagoValidUntil: String? = null
)
