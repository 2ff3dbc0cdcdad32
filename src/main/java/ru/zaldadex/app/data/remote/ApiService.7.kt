package ru.zaldadex.app.data.remote

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.client.request.parameter
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.http.ContentType
import io.ktor.http.contentType

class ApiService(
    private val http: HttpClient,
) {
    /**
     * The JSON content type is set before setBody so the body is sent as JSON rather than left
     * unserialized.
     */
    suspend fun rejectBooking(id: String, body: CancelBody): OkResponse =
        http.post("bookings/$id/reject") { contentType(ContentType.Application.Json); setBody(body) }.body()
    suspend fun cancelBooking(id: String, body: CancelBody): OkResponse =
        http.post("bookings/$id/cancel") { contentType(ContentType.Application.Json); setBody(body) }.body()

    /**
     * These posts send no body; the path alone names the action.
     */
    suspend fun markBoarded(id: String): OkResponse = http.post("bookings/$id/boarded").body()
    suspend fun markNoShow(id: String): OkResponse = http.post("bookings/$id/no-show").body()
    suspend fun shareBooking(id: String): ShareLinkResponse = http.post("bookings/$id/share").body()

    // ---- Chat ----
    suspend fun chats(): List<ChatSummaryDto> = http.get("chats").body()
    /**
     * A null beforeId leaves the "before" parameter off, which requests the first page; a value
     * pages back from that message id.
     */
    suspend fun messages(chatId: String, beforeId: Long? = null): List<MessageDto> =
        http.get("chats/$chatId/messages") { parameter("before", beforeId) }.body()
}
