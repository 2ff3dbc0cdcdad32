/*
 * Serializable user record in the sign-in result; a missing firstName decodes to null.
 */
package ru.zaldadex.app.data.remote

import kotlinx.serialization.Serializable

@Serializable
data class AuthUserDto(
    val id: String,
    val phone: String,
    val isDriver: Boolean,
    val firstName: String? = null,
)
