/*
 * Serializable request body that carries a single reason string for blocking a user.
 */
package ru.zaldadex.app.data.remote

import kotlinx.serialization.Serializable

@Serializable
data class AdminBlockUserRequest(val reason: String)
