package ru.zaldadex.app.data.remote

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.delete
import io.ktor.client.request.get
import io.ktor.client.request.parameter
import io.ktor.client.request.patch
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.http.ContentType
import io.ktor.http.contentType

/**
 * Paths carry no host, so the HttpClient passed in supplies it. Each call decodes the reply with
 * body() into its declared type and throws if that fails.
 */
class ApiService(private val http: HttpClient) {

    // ----- Profile / settings -----

    suspend fun updateSettings(body: UpdateSettingsRequest): SettingsDto =
        http.patch("me/settings") { contentType(ContentType.Application.Json); setBody(body) }.body()

    // ----- Driver onboarding -----

    /** Sends the driver documents. */
    suspend fun submitDocs(body: SubmitDocsRequest): SubmitDocsResponse =
        http.post("me/driver/docs") { contentType(ContentType.Application.Json); setBody(body) }.body()

    // ----- Devices -----

    suspend fun registerDevice(body: RegisterDeviceRequest): OkResponse =
        http.post("me/devices") { contentType(ContentType.Application.Json); setBody(body) }.body()

    // ----- Account -----

    suspend fun deleteAccount(): OkResponse =
        http.delete("me").body()

    // ----- Stops -----

    suspend fun nearbyStops(lat: Double, lon: Double, radius: Int = 1500, limit: Int = 15): List<StopDto> =
        http.get("stops/nearby") {
            // Kotlin's Double.toString uses '.' whatever the locale, so coordinates keep the same
            // form on every device.
            parameter("lat", lat); parameter("lon", lon); parameter("radius", radius); parameter("limit", limit)
        }.body()

    /**
     * Ktor's parameter() skips null values, so no cityId filter is sent when cityId is null.
     */
    suspend fun searchStops(query: String, cityId: Int? = null, limit: Int = 15): List<StopDto> =
        http.get("stops/search") { parameter("q", query); parameter("cityId", cityId); parameter("limit", limit) }.body()

}
