package ru.zaldadex.app.data.remote

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.client.request.parameter
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.http.ContentType
import io.ktor.http.contentType

// Remote calls that read and change ride requests and trips.
class ApiService(private val http: HttpClient) {

    // ── Ride requests ────────────────────────────────────────────────────
    suspend fun myRideRequests(): List<RideRequestDto> =
        http.get("requests/my").body()

    suspend fun cancelRideRequest(id: String): OkResponse =
        http.post("requests/$id/cancel").body()

    /** Ride requests along the route of the given trip. */
    suspend fun requestsOnRoute(tripId: String): List<NearbyRequestDto> =
        http.get("requests/on-route/$tripId").body()

    /** Cost estimate for a trip between two stops with the given vehicle and seat count. */
    suspend fun estimate(originStopId: Long, destStopId: Long, vehicleId: String, seatsTotal: Int): EstimateResponse =
        http.get("trips/estimate") {
            // These query names are fixed strings, so renaming a Kotlin argument leaves the
            // request unchanged.
            parameter("originStopId", originStopId)
            parameter("destStopId", destStopId)
            parameter("vehicleId", vehicleId)
            parameter("seatsTotal", seatsTotal)
        }.body()

    /** Creates a trip from the given request, sent as JSON. */
    suspend fun createTrip(body: CreateTripRequest): TripDetailsDto =
        http.post("trips") {
            // The JSON content type is set before setBody so Ktor's content negotiation can pick a
            // serializer for CreateTripRequest.
            contentType(ContentType.Application.Json)
            setBody(body)
        }.body()

    /** The driver's trips, optionally filtered by `status`. */
    suspend fun myTrips(status: String? = null): List<MyTripDto> =
        http.get("trips/my") {
            // Ktor's parameter() adds nothing when the value is null, so calling myTrips() with no
            // argument sends "trips/my" with no status query at all.
            parameter("status", status)
        }.body()

}
