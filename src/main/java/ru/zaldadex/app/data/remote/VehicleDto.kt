/*
 * Describes a vehicle record decoded from serialized data; fields with defaults may be absent from
 * input, while any other missing field makes decoding fail.
 */
package ru.zaldadex.app.data.remote

import kotlinx.serialization.Serializable

@Serializable
data class VehicleDto(
    val id: String,
    val brand: String,
    val model: String,
    val color: String,
    val plate: String,
    val year: Int? = null,
    val seatsTotal: Int,
    val consumptionL100km: Double,
    val fuelType: String,
    val status: String,
    val rejectionReason: String? = null,
    val photoUrls: List<String> = emptyList(),
    val osagoValidUntil: String? = null
) {
    /**
     * Computed on each read and, having no backing field, not serialized; brand "A" with model "B"
     * gives "A B".
     */
    val title: String get() = "$brand $model"
}
