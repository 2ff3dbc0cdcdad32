/*
 * Serializable stop entry carrying its name, trip count and average cost share.
 */
package ru.zaldadex.app.data.remote

import kotlinx.serialization.Serializable

@Serializable
data class PopularDestinationDto(
    val stopId: Long,
    val name: String,
    val trips: Int,
    val avgCostShare: Int,
)
