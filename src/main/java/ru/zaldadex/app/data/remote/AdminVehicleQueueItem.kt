/*
 * Describes one vehicle record with its driver's first name and phone, decoded from JSON by
 * kotlinx.serialization.
 */
package ru.zaldadex.app.data.remote

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * SerialName fields are read under their snake_case JSON keys. id, driverId, brand, model, plate
 * and phone have no default, so decoding fails if one is missing; the other fields become null
 * when absent.
 */
@Serializable
data class AdminVehicleQueueItem(
    val id: String,
    @SerialName("driver_id")
    val driverId: String,
    val brand: String,
    val model: String,
    val color: String? = null,
    val plate: String,
    val year: Int? = null,
    @SerialName("seats_total")
    val seatsTotal: Int? = null,
    @SerialName("consumption_l_100km")
    val consumptionL100km: Double? = null,
    @SerialName("fuel_type")
    val fuelType: String? = null,
    @SerialName("sts_number")
    val stsNumber: String? = null,
    @SerialName("osago_number")
    val osagoNumber: String? = null,
    @SerialName("osago_valid_until")
    val osagoValidUntil: String? = null,
    @SerialName("first_name")
    val firstName: String? = null,
    val phone: String,
)
