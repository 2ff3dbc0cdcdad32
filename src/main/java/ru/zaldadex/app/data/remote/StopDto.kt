/*
 * Serializable record of one stop: id, name, kind, coordinates and optional extras.
 */
package ru.zaldadex.app.data.remote

import kotlinx.serialization.Serializable

/**
 * Fields with defaults may be missing from decoded input and then become an empty list or null.
 */
@Serializable
data class StopDto(
    val id: Long,
    val name: String,
    val kind: String,
    val lat: Double,
    val lon: Double,
    val lines: List<String> = emptyList(),
    val addressHint: String? = null,
    val distanceM: Int? = null,
)
