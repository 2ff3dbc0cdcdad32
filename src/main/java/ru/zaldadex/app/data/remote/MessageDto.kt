/*
 * Holds one message for kotlinx serialization; an absent readAt decodes as null.
 */
package ru.zaldadex.app.data.remote

import kotlinx.serialization.Serializable

@Serializable
data class MessageDto(
    val id: Long,
    val senderId: String,
    val isMine: Boolean,
    val body: String,
    val readAt: String? = null,
    val createdAt: String,
)
