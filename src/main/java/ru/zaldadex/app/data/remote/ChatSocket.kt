package ru.zaldadex.app.data.remote

import io.ktor.client.HttpClient
import io.ktor.client.plugins.websocket.webSocketSession
import io.ktor.client.request.parameter
import io.ktor.websocket.CloseReason
import io.ktor.websocket.Frame
import io.ktor.websocket.WebSocketSession
import io.ktor.websocket.close
import io.ktor.websocket.readText
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.serialization.json.Json

/**
 * Realtime chat stream over a WebSocket (`/ws/chat?token=`). Every incoming message envelope is
 * emitted as a [ChatSocketEvent]; the socket reconnects with backoff when the connection drops
 * abnormally.
 */
class ChatSocket(
    private val http: HttpClient,
    private val tokens: TokenStore,
    private val json: Json,
) {
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
    private val _events = MutableSharedFlow<ChatSocketEvent>(extraBufferCapacity = 32)
    val events: SharedFlow<ChatSocketEvent> = _events

    private var session: WebSocketSession? = null
    private var job: Job? = null
    private var attempt = 0
    private var wantConnected = false

    /** Open the socket (idempotent). */
    fun connect() {
        if (wantConnected) return
        wantConnected = true
        attempt = 0
        openSocket()
    }

    /** Close the socket and stop reconnecting. Safe on every path. */
    fun disconnect() {
        wantConnected = false
        job?.cancel()
        // The old session is captured before clearing so the asynchronous close still reaches it.
        val s = session
        session = null
        scope.launch { runCatching { s?.close(CloseReason(CloseReason.Codes.NORMAL, "")) } }
    }

    private fun openSocket() {
        job = scope.launch {
            // With no access token the job ends without scheduling a reconnect; a later connect()
            // tries again.
            val token = tokens.access() ?: run { wantConnected = false; return@launch }
            val closedNormally = runCatching {
                val s = http.webSocketSession("ws://localhost/ws/chat") {
                    parameter("token", token)
                }
                session = s
                // Reset after a successful handshake so the next drop starts again at 2 s.
                attempt = 0
                for (frame in s.incoming) {
                    if (frame is Frame.Text) onMessage(frame.readText())
                }
                // The incoming loop ends when the server (or we) closed the socket.
                val reason = s.closeReason.await()
                reason?.code == CloseReason.Codes.NORMAL.code
            }.getOrDefault(false)
            // A failed handshake, a thrown error or any non-NORMAL close code counts as abnormal
            // and triggers a retry. A job cancelled by disconnect() schedules none; after a normal
            // close a later connect() opens the socket again.
            if (!isActive) return@launch
            if (closedNormally) wantConnected = false else scheduleReconnect()
        }
    }

    private suspend fun onMessage(text: String) {
        val env = runCatching { json.decodeFromString(ChatSocketEnvelope.serializer(), text) }
            .getOrNull() ?: return
        val m = env.message ?: return
        if (env.type != "message") return
        // tryEmit never suspends; it returns false and drops the event while the 32-slot buffer is
        // full.
        _events.tryEmit(
            ChatSocketEvent.NewMessage(
                env.chatId,
                MessageDto(
                    id = m.id, senderId = m.senderId, isMine = m.senderId == tokens.userId.first(),
                    body = m.body, readAt = m.readAt, createdAt = m.createdAt,
                ),
            )
        )
    }

    private fun scheduleReconnect() {
        if (!wantConnected) return
        // Delay grows 2 s per failed attempt and caps at 30 s: attempt 1 waits 2 s, attempt 3
        // waits 6 s, and attempt 15 or later waits 30 s.
        attempt++
        val backoffMs = (2_000L * attempt).coerceAtMost(30_000L)
        scope.launch {
            delay(backoffMs)
            // Checked again because disconnect() may run during the delay.
            if (wantConnected) openSocket()
        }
    }
}
