/*
 * Sealed events for chat socket updates; a new message for a chat is the one declared case.
 */
package ru.zaldadex.app.data.remote

sealed interface ChatSocketEvent {
    data class NewMessage(
        val chatId: String,
        val message: MessageDto,
    ) : ChatSocketEvent
}
