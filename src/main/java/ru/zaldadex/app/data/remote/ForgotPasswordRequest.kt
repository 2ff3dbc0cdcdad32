/*
 * Serializable request body with a single required email field.
 */
package ru.zaldadex.app.data.remote

import kotlinx.serialization.Serializable

@Serializable
data class ForgotPasswordRequest(val email: String)
