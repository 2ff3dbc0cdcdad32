package ru.zaldadex.app.ui.chat

import ru.zaldadex.app.data.remote.MessageDto

/** One chat: its messages (oldest first), the unsent draft, the send in progress and the last error. */
data class ChatState(
    val messages: List<MessageDto> = emptyList(),
    val draft: String = "",
    val sending: Boolean = false,
    val error: String? = null,
)
