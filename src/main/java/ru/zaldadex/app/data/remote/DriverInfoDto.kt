/*
 * Serializable driver status with an optional rejection reason; vehicles default to an empty list
 * when absent.
 */
package ru.zaldadex.app.data.remote

import kotlinx.serialization.Serializable

@Serializable
data class DriverInfoDto(
    val status: String,
    val rejectionReason: String? = null,
    val vehicles: List<VehicleDto> = emptyList(),
)
