/*
 * Holds the chat list in a StateFlow. load fills it, and new-message events from the chat socket
 * keep it current; they are collected for the whole lifetime of the view model.
 */
package ru.zaldadex.app.ui.chat

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import ru.zaldadex.app.data.remote.ChatSocket
import ru.zaldadex.app.data.remote.ChatSocketEvent
import ru.zaldadex.app.data.remote.toAppError
import ru.zaldadex.app.data.repo.ChatRepository

/** The chat list; a socket message updates its chat's last message and unread count. */
class ChatListViewModel(
    private val chats: ChatRepository,
    private val socket: ChatSocket,
) : ViewModel() {

    private val _state = MutableStateFlow(ChatListState())
    val state: StateFlow<ChatListState> = _state.asStateFlow()

    init {
        viewModelScope.launch {
            // Events other than NewMessage are ignored.
            socket.events.collect { event ->
                if (event !is ChatSocketEvent.NewMessage) return@collect
                // A message of a chat not listed yet (a new booking) reloads the list.
                if (_state.value.chats.none { it.chatId == event.chatId }) return@collect load()
                // For a listed chat only that entry is replaced: the message body and time become
                // its preview. The unread count grows by one for a message from someone else and
                // stays the same for the user's own message; for example, 2 unread plus an
                // incoming message gives 3.
                val m = event.message
                _state.update { s ->
                    s.copy(chats = s.chats.map { c ->
                        if (c.chatId != event.chatId) c
                        else c.copy(lastMessage = m.body, lastMessageAt = m.createdAt, unread = c.unread + if (m.isMine) 0 else 1)
                    })
                }
            }
        }
    }

    fun load() {
        // The previous list stays visible while reloading; only the flag and the error are reset.
        _state.update { it.copy(loading = true, error = null) }
        viewModelScope.launch {
            chats.chats()
                .onSuccess { list -> _state.update { it.copy(chats = list, loading = false) } }
                .onFailure { e -> _state.update { it.copy(loading = false, error = e.toAppError().message) } }
        }
    }
}
