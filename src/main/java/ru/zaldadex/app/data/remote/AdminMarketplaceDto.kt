/*
 * Serializable admin marketplace figures: open trip and request counts, plus seven-day totals and
 * a fill-rate percent.
 */
package ru.zaldadex.app.data.remote

import kotlinx.serialization.Serializable

@Serializable
data class AdminMarketplaceDto(
    val openTrips: Int,
    val openRequests: Int,
    val trips7d: Int,
    val bookings7d: Int,
    val fillRate7dPercent: Double,
    val newUsers7d: Int,
)
