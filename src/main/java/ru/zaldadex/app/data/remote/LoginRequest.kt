/*
 * Serializable request body with a phone and a password, both required strings.
 */
package ru.zaldadex.app.data.remote

import kotlinx.serialization.Serializable

@Serializable
data class LoginRequest(val phone: String, val password: String)
