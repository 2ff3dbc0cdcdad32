/*
 * Serializable sign-in result holding access and refresh tokens, token type, a new-user flag and
 * the user.
 */
package ru.zaldadex.app.data.remote

import kotlinx.serialization.Serializable

@Serializable
data class AuthResponse(
    val accessToken: String,
    val refreshToken: String,
    val tokenType: String,
    val isNewUser: Boolean,
    val user: AuthUserDto,
)
