/*
 * Serializable city record whose coordinates default to null when absent from input.
 */
package ru.zaldadex.app.data.remote

import kotlinx.serialization.Serializable

@Serializable
data class CityDto(
    val id: Int,
    val name: String,
    val lat: Double? = null,
    val lon: Double? = null,
)
