/*
 * Serializable data holder for a nearby request; maxCostShare and needsChildSeat may be left out
 * when decoding, which gives null and false.
 */
package ru.zaldadex.app.data.remote

import kotlinx.serialization.Serializable

@Serializable
data class NearbyRequestDto(
    val requestId: String,
    val seats: Int,
    val desiredAt: String,
    val maxCostShare: Int? = null,
    val needsChildSeat: Boolean = false,
    val pickup: NearbyPickupDto,
    val dropoff: String,
    val offsetFromRouteM: Int,
    val passenger: DriverBrief,
)
