/*
 * Serializable pair of route endpoints; decoding needs both fields present.
 */
package ru.zaldadex.app.data.remote

import kotlinx.serialization.Serializable

@Serializable
data class RouteEnds(
    val origin: String,
    val destination: String
)
