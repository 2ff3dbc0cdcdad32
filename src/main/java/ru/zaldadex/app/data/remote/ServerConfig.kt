package ru.zaldadex.app.data.remote

import io.ktor.client.call.HttpClientCall
import io.ktor.client.plugins.Sender
import io.ktor.client.plugins.timeout
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.http.URLProtocol
import io.ktor.http.Url
import io.ktor.http.isSecure
import java.io.IOException
import javax.net.ssl.SSLException

/**
 * Таймаут на одну попытку соединения с сервером: недоступный кандидат
 * отбрасывается быстро, и перебор переходит к следующему.
 */
private const val PROBE_CONNECT_TIMEOUT_MS = 6_000L

/**
 * Выполняет запрос, по очереди перебирая серверы-кандидаты в порядке
 * [ServerConfigStore.attemptOrder], пока один из них не ответит.
 */
suspend fun Sender.executeWithFallback(
    servers: ServerConfigStore,
    request: HttpRequestBuilder,
): HttpClientCall {
    val candidates = servers.candidates()
    val order = servers.attemptOrder(candidates.size)
    var lastError: Throwable? = null
    val isWs = request.url.protocol == URLProtocol.WS || request.url.protocol == URLProtocol.WSS

    for (idx in order) {
        // An origin that fails to parse is skipped without setting lastError, so if every origin
        // fails to parse, the thrown exception has a null cause.
        val origin = runCatching { Url(candidates[idx].origin) }.getOrNull() ?: continue
        // After a TLS failure the request is not sent on to a cleartext candidate.
        if (lastError is SSLException && !origin.protocol.isSecure()) continue
        // Для WebSocket сохраняем ws/wss с учётом защищённости кандидата;
        // для обычного REST — та же схема, что в кандидате.
        request.url.protocol = when {
            isWs && origin.protocol.isSecure() -> URLProtocol.WSS
            isWs -> URLProtocol.WS
            else -> origin.protocol
        }
        request.url.host = origin.host
        // The same builder is reused for every attempt, so it ends up pointing at the last
        // candidate tried.
        request.url.port = origin.port
        request.timeout { connectTimeoutMillis = PROBE_CONNECT_TIMEOUT_MS }
        try {
            val call = execute(request)
            // Любой ответ от сервера считаем признаком его доступности.
            servers.markReachable(idx)
            return call
        } catch (e: IOException) {
            lastError = e
            // пробуем следующего кандидата
        }
    }
    throw AllServersUnreachableException(lastError)
}
