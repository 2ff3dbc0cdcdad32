/*
 * Keeps the message list of one open chat current from two sources at once: a repeating HTTP fetch
 * and a socket event stream. `open` starts both jobs for a chat id and cancels those of any
 * earlier chat. `send` posts the trimmed draft and puts it back if the request fails. A fetch
 * replaces the whole list, while socket and send results are appended only when their id is not
 * already present. `send` does nothing until `open` has set a chat id.
 */
package ru.zaldadex.app.ui.chat

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import ru.zaldadex.app.data.remote.ChatSocket
import ru.zaldadex.app.data.remote.ChatSocketEvent
import ru.zaldadex.app.data.remote.toAppError
import ru.zaldadex.app.data.repo.ChatRepository

class ChatViewModel(
    private val chats: ChatRepository,
    private val socket: ChatSocket,
) : ViewModel() {

    private val _state = MutableStateFlow(ChatState())
    val state: StateFlow<ChatState> = _state.asStateFlow()

    private var chatId: String? = null
    private var pollJob: Job? = null
    private var socketJob: Job? = null

    fun open(id: String) {
        // Reopening the same chat while polling is active is ignored, so the jobs are not
        // restarted.
        if (chatId == id && pollJob?.isActive == true) return
        chatId = id
        // Новые сообщения приходят через сокет; HTTP-поллинг раз в 20 c идёт параллельно.
        pollJob?.cancel()
        pollJob = viewModelScope.launch {
            while (isActive) {
                fetch(id)
                delay(POLL_INTERVAL_MS)
            }
        }
        socketJob?.cancel()
        socketJob = viewModelScope.launch {
            // The `id` captured here filters events, so each collector only accepts messages for
            // the chat it was started for.
            socket.events.collect { event ->
                if (event is ChatSocketEvent.NewMessage && event.chatId == id &&
                    _state.value.messages.none { it.id == event.message.id }
                ) {
                    _state.update { it.copy(messages = it.messages + event.message) }
                }
            }
        }
    }

    private suspend fun fetch(id: String) {
        chats.messages(id)
            .onSuccess { list ->
                if (list != _state.value.messages) _state.update { it.copy(messages = list, error = null) }
            }
            .onFailure { e -> _state.update { it.copy(error = e.toAppError().message) } }
    }

    fun onDraft(v: String) = _state.update { it.copy(draft = v) }

    fun send() {
        val id = chatId ?: return
        val text = _state.value.draft.trim()
        if (text.isEmpty()) return
        // The field empties at once; `text` keeps the trimmed value for a retry.
        _state.update { it.copy(draft = "", sending = true) }
        viewModelScope.launch {
            chats.send(id, text)
                .onSuccess { msg ->
                    // The socket may have delivered the same message first.
                    _state.update { it.copy(messages = if (it.messages.any { m -> m.id == msg.id }) it.messages else it.messages + msg, sending = false) }
                }
                .onFailure { e ->
                    _state.update {
                        // The trimmed text is restored, not the untrimmed original.
                        it.copy(draft = text, sending = false, error = e.toAppError().message)
                    }
                }
        }
    }

    override fun onCleared() {
        pollJob?.cancel()
        socketJob?.cancel()
        super.onCleared()
    }

    private companion object {
        const val POLL_INTERVAL_MS = 20_000L
    }
}
