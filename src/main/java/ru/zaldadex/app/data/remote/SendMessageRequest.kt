/*
 * Serializable payload with a single text field, body.
 */
package ru.zaldadex.app.data.remote

import kotlinx.serialization.Serializable

@Serializable
data class SendMessageRequest(
    val body: String,
)
