/*
 * Serializable request body carrying a moderation action and an optional reason.
 */
package ru.zaldadex.app.data.remote

import kotlinx.serialization.Serializable

@Serializable
data class AdminModerateRequest(
    val action: String,
    val reason: String? = null,
)
