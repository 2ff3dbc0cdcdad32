/*
 * Holds the registration data, serialized with kotlinx.serialization; phone and password are
 * required.
 */
package ru.zaldadex.app.data.remote

import kotlinx.serialization.Serializable

/**
 * Every other field defaults to null, so callers may leave it out.
 */
@Serializable
data class RegisterRequest(
    val phone: String,
    val password: String,
    val email: String? = null,
    val firstName: String? = null,
    val lastName: String? = null,
    val consentPd: Boolean? = null,
    val consentTos: Boolean? = null,
)
