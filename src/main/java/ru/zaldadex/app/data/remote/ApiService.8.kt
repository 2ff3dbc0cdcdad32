package ru.zaldadex.app.data.remote

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.http.ContentType
import io.ktor.http.contentType

/**
 * Administrative endpoints that read the moderation queues (vehicles, SOS,
 * reports) and send moderation decisions back.
 */
class ApiService(
    private val http: HttpClient,
) {

    // ── Admin ────────────────────────────────────────────────────────────────
    /** Admin ▸ Moderation queue: vehicles awaiting moderation. */
    suspend fun adminVehicleQueue(): List<AdminVehicleQueueItem> =
        http.get("admin/queue/vehicles").body()
    /**
     * Posts a decision for one queued vehicle; the JSON content type is set explicitly so the
     * request body is serialized as JSON.
     */
    suspend fun adminModerateVehicle(id: String, body: AdminModerateRequest): OkResponse =
        http.post("admin/queue/vehicles/$id") { contentType(ContentType.Application.Json); setBody(body) }.body()

    /** Admin ▸ SOS queue. */
    suspend fun adminSosQueue(): List<AdminSosQueueItem> =
        http.get("admin/queue/sos").body()
    /**
     * Sends no body, so no content type is set; the SOS id alone selects what gets resolved.
     */
    suspend fun adminResolveSos(id: String): OkResponse =
        http.post("admin/queue/sos/$id/resolve").body()

    /** Admin ▸ Reports queue. */
    suspend fun adminReportsQueue(): List<AdminReportQueueItem> =
        http.get("admin/queue/reports").body()
    /**
     * Keyed by user id under the drivers path, and takes the same request type as vehicle
     * moderation.
     */
    suspend fun adminModerateDriver(userId: String, body: AdminModerateRequest): OkResponse =
        http.post("admin/queue/drivers/$userId") { contentType(ContentType.Application.Json); setBody(body) }.body()

}
