package ru.zaldadex.app.data.remote

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.client.request.parameter
import io.ktor.client.request.patch
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.http.ContentType
import io.ktor.http.contentType

// Suspend calls that fetch cities, stops, destinations, trip searches and
// ride requests over the shared HTTP client.
class ApiService(
    private val http: HttpClient,
) {
    // ---- Stops ----
    suspend fun cities(): List<CityDto> = http.get("stops/cities").body()

    suspend fun stop(id: Long): StopDto = http.get("stops/$id").body()

    suspend fun destinations(id: Long): List<PopularDestinationDto> =
        http.get("stops/$id/destinations").body()

    // ---- Search ----
    suspend fun searchTrips(
        pickupStopId: Long,
        dropoffStopId: Long,
        from: String? = null,
        to: String? = null,
        seats: Int = 1,
        maxCostShare: Int? = null,
        limit: Int = 20,
    ): SearchTripsResponse = http.get("search/trips") {
        parameter("pickupStopId", pickupStopId)
        parameter("dropoffStopId", dropoffStopId)
        // Ktor's parameter() skips null values, so an unset from, to or maxCostShare is left out
        // of the query rather than sent as the text "null".
        parameter("from", from)
        parameter("to", to)
        // seats and limit are always sent, with defaults of 1 and 20 when the caller omits them.
        parameter("seats", seats)
        parameter("maxCostShare", maxCostShare)
        parameter("limit", limit)
    }.body()

    // ---- Ride requests ----
    suspend fun createRideRequest(body: CreateRequestBody): RideRequestDto =
        http.post("requests") {
            // The JSON converter serializes the body object only when this content type is set.
            contentType(ContentType.Application.Json)
            setBody(body)
        }.body()

    suspend fun updateRideRequest(id: String, body: UpdateRequestBody): RideRequestDto =
        http.patch("requests/$id") {
            contentType(ContentType.Application.Json)
            setBody(body)
        }.body()
}
