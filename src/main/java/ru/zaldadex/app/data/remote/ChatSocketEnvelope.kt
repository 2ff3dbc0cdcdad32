/*
 * Serializable shapes for one chat socket frame: a type string, a chat id and an optional message
 * that defaults to null when absent.
 */
package ru.zaldadex.app.data.remote

import kotlinx.serialization.Serializable

@Serializable
internal data class ChatSocketEnvelope(
    val type: String,
    val chatId: String,
    val message: ChatSocketMessage? = null,
)

/**
 * readAt defaults to null, so a message may omit it.
 */
@Serializable
internal data class ChatSocketMessage(
    val id: Long,
    val senderId: String,
    val body: String,
    val readAt: String? = null,
    val createdAt: String,
)
