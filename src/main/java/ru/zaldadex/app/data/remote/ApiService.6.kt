package ru.zaldadex.app.data.remote

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.http.ContentType
import io.ktor.http.contentType

// Trip, booking and approval requests, each built on the HTTP client field below.
class ApiService(
    private val http: HttpClient,
) {

    // ── Trips ──────────────────────────────────────────────────────────────────

    suspend fun trip(id: String): TripDetailsDto =
        http.get("trips/$id").body()

    suspend fun cancelTrip(id: String, body: CancelBody): OkResponse = http.post("trips/$id/cancel") {
        // The JSON content type lets content negotiation encode the body object; without it the
        // body may not serialize.
        contentType(ContentType.Application.Json)
        setBody(body)
    }.body()

    /**
     * No body is sent; the trip id in the path is the only input.
     */
    suspend fun startTrip(id: String): OkResponse =
        http.post("trips/$id/start").body()

    suspend fun completeTrip(id: String): OkResponse =
        http.post("trips/$id/complete").body()

    // ── Bookings ───────────────────────────────────────────────────────────────

    suspend fun createBooking(body: CreateBookingRequest): CreateBookingResponseDto =
        http.post("bookings") {
            contentType(ContentType.Application.Json)
            setBody(body)
        }.body()

    /**
     * A response that can't decode into the list throws rather than returning empty.
     */
    suspend fun myBookings(): List<MyBookingDto> =
        http.get("bookings/my").body()

    suspend fun approveBooking(id: String): OkResponse =
        http.post("bookings/$id/approve").body()

}
