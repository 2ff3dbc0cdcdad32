/*
 * Serializable route estimate: distance and duration are required, while geometry and provider may
 * be absent.
 */
package ru.zaldadex.app.data.remote

import kotlinx.serialization.Serializable

@Serializable
data class EstimateRoute(
    val distanceKm: Double,
    val durationMin: Int,
    val geometry: List<List<Double>> = emptyList(),
    val provider: String? = null,
)
