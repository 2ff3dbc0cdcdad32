/*
 * Decoded token pair and type; no field has a default, so each must be present in the input.
 */
package ru.zaldadex.app.data.remote

import kotlinx.serialization.Serializable

@Serializable
data class TokensResponse(
    val accessToken: String,
    val refreshToken: String,
    val tokenType: String,
)
