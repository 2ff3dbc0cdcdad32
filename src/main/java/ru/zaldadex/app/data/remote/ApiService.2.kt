package ru.zaldadex.app.data.remote

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.delete
import io.ktor.client.request.get
import io.ktor.client.request.patch
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.http.ContentType
import io.ktor.http.contentType

// It holds the suspending calls for authentication, the user profile, vehicles and settings.
// Each call builds an HTTP request with the shared client, executes it and reads the typed body.
class ApiService(
    private val http: HttpClient,
) {
    /** Выход: отправляет refresh-токен на auth/logout. */
    suspend fun logout(body: RefreshRequest): OkResponse =
        http.post("auth/logout") {
            // The JSON content type tells the client how to serialize the request object; every
            // call that sends a body sets it the same way.
            contentType(ContentType.Application.Json)
            setBody(body)
        }.body()

    suspend fun me(): MeResponse = http.get("me").body()

    suspend fun updateProfile(body: UpdateProfileRequest): MeResponse =
        http.patch("me") {
            contentType(ContentType.Application.Json)
            setBody(body)
        }.body()

    /**
     * Sends no request body and returns the updated profile as the same MeResponse type as me().
     */
    suspend fun becomeDriver(): MeResponse = http.post("me/become-driver").body()

    suspend fun addVehicle(body: AddVehicleRequest): VehicleDto =
        http.post("me/vehicles") {
            contentType(ContentType.Application.Json)
            setBody(body)
        }.body()

    /**
     * Returns an OkResponse rather than the removed vehicle.
     */
    suspend fun removeVehicle(id: String): OkResponse =
        http.delete("me/vehicles/$id").body()

    suspend fun settings(): SettingsDto = http.get("me/settings").body()

}
