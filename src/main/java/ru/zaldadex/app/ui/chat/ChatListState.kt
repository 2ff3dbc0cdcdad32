/*
 * Chat list screen state: the loaded chats, a loading flag and an optional error message.
 */
package ru.zaldadex.app.ui.chat

import ru.zaldadex.app.data.remote.ChatSummaryDto

data class ChatListState(
    val chats: List<ChatSummaryDto> = emptyList(),
    val loading: Boolean = false,
    val error: String? = null,
)
