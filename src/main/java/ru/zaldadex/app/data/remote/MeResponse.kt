/*
 * Serializable response for the current account. Only id and phone are required; the other fields
 * fall back to null, zero or false when missing.
 */
package ru.zaldadex.app.data.remote

import kotlinx.serialization.Serializable

@Serializable
data class MeResponse(
    val id: String,
    val phone: String,
    val firstName: String? = null,
    val lastName: String? = null,
    val email: String? = null,
    val rating: Double? = null,
    val ratingCount: Int = 0,
    val tripsAsRider: Int = 0,
    val tripsAsDriver: Int = 0,
    val isDriver: Boolean = false,
    val driver: DriverInfoDto? = null,
    val adminRole: String? = null,
)
