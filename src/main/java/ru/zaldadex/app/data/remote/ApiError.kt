/*
 * Maps any thrown error to an AppError carrying a user-facing Russian message and flags. HTTP
 * failures go through parseHttp, which decodes the body as an ApiErrorEnvelope or falls back to a
 * text chosen by status code. The when branches are order-sensitive: SocketTimeoutException is an
 * IOException, so the timeout branch must come before the IOException branch.
 */
package ru.zaldadex.app.data.remote

import io.ktor.client.network.sockets.ConnectTimeoutException
import io.ktor.client.plugins.HttpRequestTimeoutException
import java.io.IOException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.nio.channels.UnresolvedAddressException
import kotlinx.serialization.json.Json

/**
 * ignoreUnknownKeys lets error bodies with extra fields still decode.
 */
private val lenientJson = Json { ignoreUnknownKeys = true }

/**
 * Переводит исключение в [AppError], пригодный для показа пользователю.
 */
fun Throwable.toAppError(): AppError = when {
    this is ApiHttpException -> parseHttp(this)
    this is AllServersUnreachableException -> AppError(
        "Не удалось подключиться ни к одному серверу. Укажите адрес вручную.",
        isNetwork = true,
        isAllServersUnreachable = true,
    )
    // Таймауты и ненайденный хост — нет связи с сервером
    this is HttpRequestTimeoutException ||
        this is ConnectTimeoutException ||
        this is SocketTimeoutException ||
        isHostNotFound(this)
    -> AppError("Нет связи с сервером. Проверьте интернет и повторите.", isNetwork = true)
    // Reached only by IOExceptions that are not timeouts or unresolved hosts.
    this is IOException -> AppError("Соединение прервалось. Повторите попытку.", isNetwork = true)
    else -> {
        AppError(message ?: "Не удалось выполнить действие.")
    }
}

private fun parseHttp(e: ApiHttpException): AppError {
    // runCatching turns malformed or non-JSON bodies into null, so the status default is used.
    val envelope = runCatching {
        if (e.body.isBlank()) null else lenientJson.decodeFromString<ApiErrorEnvelope>(e.body)
    }.getOrNull()

    // Message parts are joined with spaces, so ["a","b"] becomes "a b". A blank result also falls
    // back.
    val text = envelope?.error?.message?.joinToString(" ")?.takeIf { it.isNotBlank() }
        ?: defaultForStatus(e.code)

    // isAuth depends only on the HTTP status, not on the body.
    return AppError(
        message = text,
        code = envelope?.error?.code,
        isAuth = e.code == 401,
    )
}

private fun defaultForStatus(status: Int): String = when (status) {
    401 -> "Сессия истекла. Войдите заново."
    403 -> "Недостаточно прав для этого действия."
    404 -> "Не найдено."
    409 -> "Данные изменились. Обновите экран."
    422 -> "Действие не соответствует правилам сервиса."
    429 -> "Слишком много попыток. Подождите немного."
    in 500..599 -> "Сервер недоступен. Попробуйте позже."
    else -> "Не удалось выполнить действие."
}

/** Имя хоста не разрешилось (DNS), в самом исключении или в цепочке причин. */
internal fun isHostNotFound(e: Throwable): Boolean =
    generateSequence(e) { it.cause }.take(10)
        .any { it is UnknownHostException || it is UnresolvedAddressException }
