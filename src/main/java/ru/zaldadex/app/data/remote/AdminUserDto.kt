/*
 * Holds one user record decoded by kotlinx.serialization, mapping snake_case JSON keys to
 * properties.
 */
package ru.zaldadex.app.data.remote

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only id, phone and status are required keys; absent is_driver decodes as false, other absent
 * fields as null.
 */
@Serializable
data class AdminUserDto(
    val id: String,
    val phone: String,
    @SerialName("first_name") val firstName: String? = null,
    @SerialName("last_name") val lastName: String? = null,
    val status: String,
    @SerialName("is_driver") val isDriver: Boolean = false,
    val rating: Double? = null,
    @SerialName("rating_count") val ratingCount: Int? = null,
    @SerialName("trips_as_driver") val tripsAsDriver: Int? = null,
    @SerialName("trips_as_rider") val tripsAsRider: Int? = null,
    @SerialName("created_at") val createdAt: String? = null,
)
