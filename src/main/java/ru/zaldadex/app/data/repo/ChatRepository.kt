/*
 * Each method runs one ApiService call on ioDispatcher inside runCatching, so any exception the
 * call throws comes back as a failed Result instead of reaching the caller. The three methods
 * share no state and can be called in any order.
 */
package ru.zaldadex.app.data.repo

import kotlinx.coroutines.withContext
import ru.zaldadex.app.data.remote.ApiService
import ru.zaldadex.app.data.remote.ChatSummaryDto
import ru.zaldadex.app.data.remote.MessageDto
import ru.zaldadex.app.data.remote.SendMessageRequest

/**
 * Чаты через REST. [chats] — список чатов, [messages] — лента истории, [send] — отправка.
 */
class ChatRepository(private val api: ApiService) {

    suspend fun chats(): Result<List<ChatSummaryDto>> =
        withContext(ioDispatcher) { runCatching { api.chats() } }

    /**
     * beforeId defaults to null and is passed to api.messages unchanged.
     */
    suspend fun messages(chatId: String, beforeId: Long? = null): Result<List<MessageDto>> =
        withContext(ioDispatcher) { runCatching { api.messages(chatId, beforeId) } }

    suspend fun send(chatId: String, body: String): Result<MessageDto> =
        withContext(ioDispatcher) { runCatching { api.sendMessage(chatId, SendMessageRequest(body)) } }
}
