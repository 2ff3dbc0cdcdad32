// Stand-in for the app's ride-sharing API server (the real one cannot be had). This file starts it:
// a Ktor CIO server on 127.0.0.1 with JSON content negotiation, REST under /api/v1/, the chat socket
// at /ws/chat?token=, and errors as the app's envelope {"error":{"code":..,"message":[..]}}.
package ru.zaldadex.standin

import io.ktor.http.HttpHeaders
import io.ktor.http.HttpStatusCode
import io.ktor.serialization.kotlinx.json.json
import io.ktor.server.application.Application
import io.ktor.server.application.ApplicationCall
import io.ktor.server.application.ApplicationCallPipeline
import io.ktor.server.application.install
import io.ktor.server.cio.CIO
import io.ktor.server.engine.EmbeddedServer
import io.ktor.server.engine.embeddedServer
import io.ktor.server.plugins.BadRequestException
import io.ktor.server.plugins.contentnegotiation.ContentNegotiation
import io.ktor.server.response.respond
import io.ktor.server.routing.RoutingCall
import io.ktor.server.routing.get
import io.ktor.server.routing.route
import io.ktor.server.routing.routing
import io.ktor.server.websocket.WebSockets
import io.ktor.server.websocket.webSocket
import io.ktor.websocket.CloseReason
import io.ktor.websocket.Frame
import io.ktor.websocket.WebSocketSession
import io.ktor.websocket.close
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json
import ru.zaldadex.app.data.remote.ApiErrorBody
import ru.zaldadex.app.data.remote.ApiErrorEnvelope
import ru.zaldadex.app.data.remote.MessageDto
import ru.zaldadex.app.data.remote.OkResponse
import java.util.concurrent.ConcurrentHashMap

/** A running stand-in; [port] is the bound port (a free one when started with port 0). */
class StandInServer internal constructor(private val server: EmbeddedServer<*, *>, val port: Int, private val store: Store) {
    /** Lifetime of newly issued access tokens, in seconds (default 900). */
    var accessTtlSeconds: Long
        get() = store.accessTtlSeconds
        set(value) { store.accessTtlSeconds = value }

    /** Makes every access token issued so far expire now (refresh tokens stay valid). */
    fun expireAccessTokens() = store.expireAccessTokens()

    fun stop() = server.stop(100, 1_000)
}

fun startStandIn(port: Int = 0, host: String = "127.0.0.1"): StandInServer {
    val store = Store(loadSeed())
    val hub = ChatHub()
    val server = embeddedServer(CIO, port = port, host = host) { standIn(store, hub) }.start(wait = false)
    val bound = runBlocking { server.engine.resolvedConnectors().first().port }
    return StandInServer(server, bound, store)
}

val standInJson = Json { ignoreUnknownKeys = true; encodeDefaults = true }

// ── Errors ───────────────────────────────────────────────────────────────────────────────────────

class ApiFail(val status: HttpStatusCode, val code: String, message: String) : RuntimeException(message)

fun unauthorized(msg: String): Nothing = throw ApiFail(HttpStatusCode.Unauthorized, "UNAUTHORIZED", msg)
fun forbidden(msg: String): Nothing = throw ApiFail(HttpStatusCode.Forbidden, "FORBIDDEN", msg)
fun notFound(msg: String): Nothing = throw ApiFail(HttpStatusCode.NotFound, "NOT_FOUND", msg)
fun conflict(msg: String, code: String = "CONFLICT"): Nothing = throw ApiFail(HttpStatusCode.Conflict, code, msg)
fun unprocessable(msg: String): Nothing = throw ApiFail(HttpStatusCode.UnprocessableEntity, "UNPROCESSABLE", msg)

suspend fun ApplicationCall.respondError(status: HttpStatusCode, code: String, msg: String) =
    respond(status, ApiErrorEnvelope(ApiErrorBody(code, listOf(msg))))

// ── Request helpers ──────────────────────────────────────────────────────────────────────────────

val RoutingCall.token: String?
    get() = request.headers[HttpHeaders.Authorization]?.removePrefix("Bearer")?.trim()?.ifEmpty { null }

fun RoutingCall.path(name: String): String = parameters[name] ?: notFound("Не найдено")
fun RoutingCall.query(name: String): String? = request.queryParameters[name]?.ifEmpty { null }
fun RoutingCall.int(name: String): Int? = query(name)?.let { it.toIntOrNull() ?: unprocessable("Параметр $name должен быть числом") }
fun RoutingCall.double(name: String): Double =
    query(name)?.toDoubleOrNull() ?: unprocessable("Параметр $name обязателен и должен быть числом")
fun RoutingCall.long(name: String): Long =
    (request.queryParameters[name] ?: parameters[name])?.toLongOrNull() ?: unprocessable("Параметр $name обязателен и должен быть числом")

val OK = OkResponse(true)

// ── Chat socket ──────────────────────────────────────────────────────────────────────────────────

/** The frame pushed to a participant: {"type":"message","chatId":..,"message":{..MessageDto..}}. */
@Serializable
class SocketEvent(val type: String, val chatId: String, val message: MessageDto)

/** Open chat sockets by user id. */
class ChatHub {
    private val sockets = ConcurrentHashMap<String, MutableSet<WebSocketSession>>()

    fun add(userId: String, s: WebSocketSession) { sockets.computeIfAbsent(userId) { ConcurrentHashMap.newKeySet() }.add(s) }
    fun remove(userId: String, s: WebSocketSession) { sockets[userId]?.remove(s) }

    suspend fun push(userId: String, event: SocketEvent) {
        val text = standInJson.encodeToString(SocketEvent.serializer(), event)
        sockets[userId]?.forEach { runCatching { it.send(Frame.Text(text)) } }
    }
}

// ── The application ──────────────────────────────────────────────────────────────────────────────

fun Application.standIn(store: Store, hub: ChatHub) {
    install(ContentNegotiation) { json(standInJson) }
    install(WebSockets)
    intercept(ApplicationCallPipeline.Plugins) {
        try {
            proceed()
        } catch (e: ApiFail) {
            context.respondError(e.status, e.code, e.message ?: "")
        } catch (e: BadRequestException) {
            context.respondError(HttpStatusCode.BadRequest, "BAD_REQUEST", "Некорректный запрос: ${(e.cause?.message ?: e.message)?.lineSequence()?.first()}")
        }
    }
    routing {
        route("/api/v1") {
            get("health") { call.respond(OK) }
            authRoutes(store)
            profileRoutes(store)
            stopRoutes(store)
            tripRoutes(store)
            bookingRoutes(store)
            chatRoutes(store, hub)
            adminRoutes(store)
            route("{...}") { handle { notFound("Нет такого метода API: ${call.request.local.uri}") } }
        }
        webSocket("/ws/chat") {
            val token = call.request.queryParameters["token"]
            val user = store.tx { tokenUser(token) }
                ?: return@webSocket close(CloseReason(CloseReason.Codes.VIOLATED_POLICY, "unauthorized"))
            hub.add(user.id, this)
            try {
                for (frame in incoming) {
                    // the app only listens: frames it sends are ignored
                }
            } finally {
                hub.remove(user.id, this)
            }
        }
    }
}
