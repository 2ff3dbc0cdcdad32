package ru.zaldadex.app.data.remote

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.parameter
import io.ktor.client.request.setBody
import io.ktor.client.request.url
import io.ktor.client.statement.HttpStatement
import io.ktor.http.ContentType
import io.ktor.http.HttpMethod
import io.ktor.http.contentType
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

// ---- запросы ----

@Serializable data class AppleAuthRequest(
    val identity_token: String,
    val full_name: String? = null,
    val email: String? = null,
)

@Serializable data class RegisterRequest(val username: String, val phone: String)
@Serializable data class VerifyRequest(val phone: String, val code: String)

/**
 * Coordinates, plate and body type may be null, but car_type is required. Property names serve as
 * the JSON keys unchanged, hence the snake_case.
 */
@Serializable data class CreateQueueRequest(
    val latitude: Double?,
    val longitude: Double?,
    val car_plate: String?,
    val body_type: String?,
    val car_type: String,
)

@Serializable data class LocationRequest(val latitude: Double, val longitude: Double)
@Serializable data class CallbackRequest(val phone: String)
@Serializable data class RequestCodeRequest(val phone: String)

/**
 * The start point is optional, while the destination coordinates and phone are required.
 */
@Serializable data class CreateTripRequest(
    val from_latitude: Double?,
    val from_longitude: Double?,
    val latitude: Double,
    val longitude: Double,
    val phone: String,
)

@Serializable data class PaymentDetailsRequest(val bank_details: String)
@Serializable data class ReviewRequest(val rating: Int, val comment: String? = null)
/**
 * payload may hold any JSON shape and defaults to null when the caller passes none.
 */
@Serializable data class ActionRequest(val action: String, val payload: JsonElement? = null)
@Serializable data class RegisterDeviceRequest(val token: String)
@Serializable data class UpdateProfileRequest(val username: String)
/**
 * Both fields are nullable, so one setting can be sent without the other.
 */
@Serializable data class UpdateFuelPreferencesRequest(val fuel_type: String? = null, val fuel_updates: Boolean? = null)

// ---- ошибка ----

@Serializable private data class ErrorBody(val error: ErrorInfo? = null) {
    /**
     * Both fields default to null, so an error object lacking either one still decodes.
     */
    @Serializable data class ErrorInfo(val code: String? = null, val message: String? = null)
}

@Serializable data class AdminFraudSignalDto(
    val id: String,
    val type: String,
    val detail: String? = null,
    val at: String? = null,
)

/**
 * signals falls back to an empty list when absent. Every other field is required, and a missing
 * one fails decoding.
 */
@Serializable data class AdminFraudQueueItem(
    val user_id: String,
    val username: String,
    val dist_km: Double,
    val last_at: String,
    val signals: List<AdminFraudSignalDto> = emptyList(),
    val score: Int,
)

@Serializable data class AdminUserDto(
    val id: String,
    val phone: String,
    val username: String,
    val rating: Double,
    val reviews_count: Int,
    val trusted: Boolean,
    val wallet_balance: Int,
    val blocked: Boolean,
)

@Serializable data class AdminBlockUserRequest(val reason: String? = null)

/**
 * Each price defaults to null, so a caller can fill in only some of the fuels.
 */
@Serializable data class AdminFuelPricesRequest(
    val a95: Int? = null,
    val a92: Int? = null,
    val a80: Int? = null,
    val diesel: Int? = null,
)

// ---- API ----

class ApiService(private val http: HttpClient) {

/**
 * A null status adds no query parameter, so the request goes out unfiltered.
 */
suspend fun adminReports(status: String?): List<AdminReportDto> {
        val urlString = "admin/reports"
        val builder = HttpRequestBuilder()
        builder.url(urlString)
        status?.let { builder.parameter("status", it) }
        builder.method = HttpMethod.Get
        val statement = HttpStatement(builder, http)
        val response = statement.execute()
        return response.call.body<List<AdminReportDto>>()
    }

    suspend fun adminHandleReport(id: String): OkResponse {
        val urlString = "admin/queue/reports/" + id + "/handle"
        val builder = HttpRequestBuilder()
        builder.method = HttpMethod.Post
        builder.url(urlString)
        val statement = HttpStatement(builder, http)
        val response = statement.execute()
        return response.call.body<OkResponse>()
    }

    suspend fun adminFraudQueue(): List<AdminFraudQueueItem> {
        val urlString = "admin/queue/fraud"
        val builder = HttpRequestBuilder()
        builder.url(urlString)
        builder.method = HttpMethod.Get
        val statement = HttpStatement(builder, http)
        val response = statement.execute()
        return response.call.body<List<AdminFraudQueueItem>>()
    }

    suspend fun adminUsers(q: String): List<AdminUserDto> {
        val urlString = "admin/users"
        val builder = HttpRequestBuilder()
        builder.url(urlString)
        // q is always sent, so an empty string still yields "q=" in the query.
        builder.parameter("q", q)
        builder.method = HttpMethod.Get
        val statement = HttpStatement(builder, http)
        val response = statement.execute()
        return response.call.body<List<AdminUserDto>>()
    }

    suspend fun adminBlockUser(id: String, body: AdminBlockUserRequest): OkResponse {
        val urlString = "admin/users/" + id + "/block"
        val builder = HttpRequestBuilder()
        builder.method = HttpMethod.Post
        builder.url(urlString)
        // The JSON content type tells the client's serializer how to encode body. Calls that send
        // no body set no content type.
        builder.contentType(ContentType.Application.Json)
        builder.setBody(body)
        val statement = HttpStatement(builder, http)
        val response = statement.execute()
        return response.call.body<OkResponse>()
    }

    suspend fun adminUnblockUser(id: String): OkResponse {
        val urlString = "admin/users/" + id + "/unblock"
        val builder = HttpRequestBuilder()
        builder.method = HttpMethod.Post
        builder.url(urlString)
        val statement = HttpStatement(builder, http)
        val response = statement.execute()
        return response.call.body<OkResponse>()
    }

    suspend fun adminUpdateFuelPrices(id: Int, body: AdminFuelPricesRequest): OkResponse {
        // The city id is appended as text, so 12 gives "admin/cities/12/fuel".
        val urlString = "admin/cities/" + id + "/fuel"
        val builder = HttpRequestBuilder()
        builder.method = HttpMethod.Post
        builder.url(urlString)
        builder.contentType(ContentType.Application.Json)
        builder.setBody(body)
        val statement = HttpStatement(builder, http)
        val response = statement.execute()
        return response.call.body<OkResponse>()
    }
}
