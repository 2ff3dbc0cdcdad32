package ru.zaldadex.app.data.remote

import kotlinx.serialization.Serializable

/**
 * Точка посадки рядом с поездкой.
 */
@Serializable
data class NearbyPickupDto(
    val stopId: Long,
    val name: String,
)
