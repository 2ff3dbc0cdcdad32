/*
 * Declares the serializable request bodies and an error shape, and ApiService, which turns each
 * backend endpoint into one suspending call on an injected Ktor HttpClient. Every call passes a
 * relative path, so the base URL and any shared headers must come from the client's own
 * configuration. Calls with a body mark it as JSON and hand the object to setBody, and query
 * values go through parameter. Each reply is decoded with body() into the declared type. Most
 * calls use the get/post/patch/delete helpers, while the admin calls at the end build an
 * HttpRequestBuilder by hand and run it through HttpStatement.
 */
package ru.zaldadex.app.data.remote

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.delete
import io.ktor.client.request.get
import io.ktor.client.request.parameter
import io.ktor.client.request.patch
import io.ktor.client.request.post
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

/**
 * Both fields are required and have no defaults, so every instance carries a phone and a code.
 */
@Serializable data class VerifyRequest(val phone: String, val code: String)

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

@Serializable data class PaymentDetailsRequest(val bank_details: String)
@Serializable data class ReviewRequest(val rating: Int, val comment: String? = null)
/**
 * payload is a raw JsonElement, so any JSON tree can travel with an action. Whether a null default
 * is written out depends on the Json settings of the client.
 */
@Serializable data class ActionRequest(val action: String, val payload: JsonElement? = null)
/**
 * Both fields are nullable with null defaults, so a caller can send just the fuel type or just the
 * update flag.
 */
@Serializable data class UpdateFuelPreferencesRequest(val fuel_type: String? = null, val fuel_updates: Boolean? = null)

// ---- ошибка ----

@Serializable private data class ErrorBody(val error: ErrorInfo? = null) {
    /**
     * Every field defaults to null, so an error object with no "error" key, or one with only a
     * code or only a message, still decodes.
     */
    @Serializable data class ErrorInfo(val code: String? = null, val message: String? = null)
}

/**
 * id and type have no defaults, so decoding fails when either is missing; detail and at may be
 * absent.
 */
@Serializable data class AdminFraudSignalDto(
    val id: String,
    val type: String,
    val detail: String? = null,
    val at: String? = null,
)

// ---- API ----

// Holds the HTTP client and the authentication calls: login, registration,
// password reset and change, and token refresh. Each call posts a JSON body
// and reads the typed response.
class ApiService(private val http: HttpClient) {

    // ===== AUTH =====

    suspend fun login(body: LoginRequest): AuthResponse =
        http.post("auth/login") { contentType(ContentType.Application.Json); setBody(body) }
            .body<AuthResponse>()

    /**
     * Works like login but posts to auth/register, and it decodes the same AuthResponse type.
     */
    suspend fun register(body: RegisterRequest): AuthResponse =
        http.post("auth/register") { contentType(ContentType.Application.Json); setBody(body) }
            .body<AuthResponse>()

    suspend fun forgotPassword(body: ForgotPasswordRequest): OkResponse =
        http.post("auth/password/forgot") { contentType(ContentType.Application.Json); setBody(body) }
            .body<OkResponse>()

    suspend fun changePassword(body: ChangePasswordRequest): OkResponse =
        http.post("auth/password") { contentType(ContentType.Application.Json); setBody(body) }
            .body<OkResponse>()

    /**
     * Unlike login and register, the reply is decoded as TokensResponse rather than AuthResponse.
     */
    suspend fun refresh(body: RefreshRequest): TokensResponse =
        http.post("auth/refresh") { contentType(ContentType.Application.Json); setBody(body) }
            .body<TokensResponse>()


    // It holds the suspending calls for authentication, the user profile, vehicles and settings.
    // Each call builds an HTTP request with the shared client, executes it and reads the typed body.
    /** Выход: отправляет refresh-токен на auth/logout. */
    suspend fun logout(body: RefreshRequest): OkResponse =
        http.post("auth/logout") {
            // The JSON Content-Type header tells the server, and any content negotiation installed
            // on the client, how the object given to setBody is to be encoded.
            contentType(ContentType.Application.Json)
            setBody(body)
        }.body()

    /**
     * A plain GET with no parameters; the current user comes from whatever credentials the client
     * attaches.
     */
    suspend fun me(): MeResponse = http.get("me").body()

    /**
     * PATCH rather than POST, and the reply is decoded as the whole MeResponse, so callers get the
     * updated profile back.
     */
    suspend fun updateProfile(body: UpdateProfileRequest): MeResponse =
        http.patch("me") {
            contentType(ContentType.Application.Json)
            setBody(body)
        }.body()

    /**
     * A POST with no body; the reply is decoded as the full MeResponse.
     */
    suspend fun becomeDriver(): MeResponse = http.post("me/become-driver").body()

    suspend fun addVehicle(body: AddVehicleRequest): VehicleDto =
        http.post("me/vehicles") {
            contentType(ContentType.Application.Json)
            setBody(body)
        }.body()

    /**
     * id goes into the path unchanged, so it must form a single path segment.
     */
    suspend fun removeVehicle(id: String): OkResponse =
        http.delete("me/vehicles/$id").body()

    /**
     * GET on me/settings; updateSettings below PATCHes the same path and decodes the same
     * SettingsDto.
     */
    suspend fun settings(): SettingsDto = http.get("me/settings").body()


    /**
     * Paths carry no host, so the HttpClient passed in supplies it. Each call decodes the reply with
     * body() into its declared type and throws if that fails.
     */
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
            // Defaults are always sent. For example, nearbyStops(55.7, 37.6) produces lat=55.7,
            // lon=37.6, radius=1500 and limit=15.
            parameter("lat", lat); parameter("lon", lon); parameter("radius", radius); parameter("limit", limit)
        }.body()

    /**
     * Ktor's parameter appends nothing for a null value, so with cityId = null the query holds
     * only q and limit.
     */
    suspend fun searchStops(query: String, cityId: Int? = null, limit: Int = 15): List<StopDto> =
        http.get("stops/search") { parameter("q", query); parameter("cityId", cityId); parameter("limit", limit) }.body()


    // Suspend calls that fetch cities, stops, destinations, trip searches and
    // ride requests over the shared HTTP client.
    // ---- Stops ----
    suspend fun cities(): List<CityDto> = http.get("stops/cities").body()

    /**
     * Stop ids are Long here, while ride request and trip ids are strings.
     */
    suspend fun stop(id: Long): StopDto = http.get("stops/$id").body()

    /**
     * Uses the same stops/$id prefix as stop(), with a destinations suffix.
     */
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
        // from, to and maxCostShare drop out of the query when null, while seats (default 1) and
        // limit (default 20) are always present.
        parameter("pickupStopId", pickupStopId)
        parameter("dropoffStopId", dropoffStopId)
        parameter("from", from)
        parameter("to", to)
        parameter("seats", seats)
        parameter("maxCostShare", maxCostShare)
        parameter("limit", limit)
    }.body()

    // ---- Ride requests ----
    suspend fun createRideRequest(body: CreateRequestBody): RideRequestDto =
        http.post("requests") {
            // The reply is the created request as a RideRequestDto, not an OkResponse.
            contentType(ContentType.Application.Json)
            setBody(body)
        }.body()

    /**
     * A PATCH to the request's own path; the reply is the updated RideRequestDto.
     */
    suspend fun updateRideRequest(id: String, body: UpdateRequestBody): RideRequestDto =
        http.patch("requests/$id") {
            contentType(ContentType.Application.Json)
            setBody(body)
        }.body()


    // Remote calls that read and change ride requests and trips.
    // ── Ride requests ────────────────────────────────────────────────────
    suspend fun myRideRequests(): List<RideRequestDto> =
        http.get("requests/my").body()

    /**
     * Cancellation is a POST with no body, unlike cancelTrip and cancelBooking, which send a
     * CancelBody.
     */
    suspend fun cancelRideRequest(id: String): OkResponse =
        http.post("requests/$id/cancel").body()

    /** Ride requests along the route of the given trip. */
    suspend fun requestsOnRoute(tripId: String): List<NearbyRequestDto> =
        http.get("requests/on-route/$tripId").body()

    /** Cost estimate for a trip between two stops with the given vehicle and seat count. */
    suspend fun estimate(originStopId: Long, destStopId: Long, vehicleId: String?, seatsTotal: Int): EstimateResponse =
        http.get("trips/estimate") {
            // A null vehicleId is left out of the query, while seatsTotal is always sent.
            parameter("originStopId", originStopId)
            parameter("destStopId", destStopId)
            parameter("vehicleId", vehicleId)
            parameter("seatsTotal", seatsTotal)
        }.body()

    /** Creates a trip from the given request, sent as JSON. */
    suspend fun createTrip(body: CreateTripRequest): TripDetailsDto =
        http.post("trips") {
            // Returns the created trip decoded as TripDetailsDto, the same type trip(id) returns.
            contentType(ContentType.Application.Json)
            setBody(body)
        }.body()

    /** The driver's trips, optionally filtered by `status`. */
    suspend fun myTrips(status: String? = null): List<MyTripDto> =
        http.get("trips/my") {
            // With status null no parameter is added, so the request is a bare GET on trips/my.
            parameter("status", status)
        }.body()


    // Trip, booking and approval requests, each built on the HTTP client field below.
    // ── Trips ──────────────────────────────────────────────────────────────────

    suspend fun trip(id: String): TripDetailsDto =
        http.get("trips/$id").body()

    /**
     * The CancelBody is sent as JSON in the POST to the trip's cancel path.
     */
    suspend fun cancelTrip(id: String, body: CancelBody): OkResponse = http.post("trips/$id/cancel") {
        contentType(ContentType.Application.Json)
        setBody(body)
    }.body()

    /**
     * start and complete are bodyless POSTs that return only an OkResponse, so callers reload
     * trip(id) to see the new state.
     */
    suspend fun startTrip(id: String): OkResponse =
        http.post("trips/$id/start").body()

    suspend fun completeTrip(id: String): OkResponse =
        http.post("trips/$id/complete").body()

    // ── Bookings ───────────────────────────────────────────────────────────────

    suspend fun createBooking(body: CreateBookingRequest): CreateBookingResponseDto =
        http.post("bookings") {
            // The reply type is CreateBookingResponseDto, not MyBookingDto.
            contentType(ContentType.Application.Json)
            setBody(body)
        }.body()

    suspend fun myBookings(): List<MyBookingDto> =
        http.get("bookings/my").body()

    /**
     * Approval sends no body, while rejectBooking and cancelBooking below attach a CancelBody.
     */
    suspend fun approveBooking(id: String): OkResponse =
        http.post("bookings/$id/approve").body()

    suspend fun rejectBooking(id: String, body: CancelBody): OkResponse =
        http.post("bookings/$id/reject") { contentType(ContentType.Application.Json); setBody(body) }.body()
    suspend fun cancelBooking(id: String, body: CancelBody): OkResponse =
        http.post("bookings/$id/cancel") { contentType(ContentType.Application.Json); setBody(body) }.body()

    /**
     * These three are bodyless POSTs on a booking path; only shareBooking decodes something other
     * than OkResponse.
     */
    suspend fun markBoarded(id: String): OkResponse = http.post("bookings/$id/boarded").body()
    suspend fun markNoShow(id: String): OkResponse = http.post("bookings/$id/no-show").body()
    suspend fun shareBooking(id: String): ShareLinkResponse = http.post("bookings/$id/share").body()

    // ---- Chat ----
    suspend fun chats(): List<ChatSummaryDto> = http.get("chats").body()
    /**
     * beforeId is sent as the before query parameter and left out when null.
     */
    suspend fun messages(chatId: String, beforeId: Long? = null): List<MessageDto> =
        http.get("chats/$chatId/messages") { parameter("before", beforeId) }.body()

    /**
     * The sent message comes back decoded as a MessageDto.
     */
    suspend fun sendMessage(chatId: String, body: SendMessageRequest): MessageDto =
        http.post("chats/$chatId/messages") { contentType(ContentType.Application.Json); setBody(body) }.body()

    // ---- Reviews and safety ----
    suspend fun createReview(bookingId: String, body: CreateReviewRequest): OkResponse =
        http.post("bookings/$bookingId/review") { contentType(ContentType.Application.Json); setBody(body) }.body()
    /**
     * sos and report post JSON bodies to top-level paths rather than under a booking or trip.
     */
    suspend fun sos(body: SosRequest): OkResponse =
        http.post("sos") { contentType(ContentType.Application.Json); setBody(body) }.body()
    suspend fun report(body: ReportRequest): OkResponse =
        http.post("reports") { contentType(ContentType.Application.Json); setBody(body) }.body()


    /**
     * Administrative endpoints that read the moderation queues (vehicles, SOS,
     * reports) and send moderation decisions back.
     */
    // ── Admin ────────────────────────────────────────────────────────────────
    suspend fun adminDashboard(): AdminDashboardDto =
        http.get("admin/dashboard").body()

    /** Admin ▸ Moderation queue: drivers awaiting document checks. */
    suspend fun adminDriverQueue(): List<AdminDriverQueueItem> =
        http.get("admin/queue/drivers").body()
    /** Admin ▸ Moderation queue: vehicles awaiting moderation. */
    suspend fun adminVehicleQueue(): List<AdminVehicleQueueItem> =
        http.get("admin/queue/vehicles").body()
    /**
     * The decision is POSTed to the vehicle's own path under the queue, using the same
     * AdminModerateRequest type as adminModerateDriver.
     */
    suspend fun adminModerateVehicle(id: String, body: AdminModerateRequest): OkResponse =
        http.post("admin/queue/vehicles/$id") { contentType(ContentType.Application.Json); setBody(body) }.body()

    /** Admin ▸ SOS queue. */
    suspend fun adminSosQueue(): List<AdminSosQueueItem> =
        http.get("admin/queue/sos").body()
    /**
     * Resolving an SOS item is a bodyless POST to its resolve path.
     */
    suspend fun adminResolveSos(id: String): OkResponse =
        http.post("admin/queue/sos/$id/resolve").body()

    /** Admin ▸ Reports queue. */
    suspend fun adminReportsQueue(): List<AdminReportQueueItem> =
        http.get("admin/queue/reports").body()
    /**
     * The path segment is the user id, not a queue item id.
     */
    suspend fun adminModerateDriver(userId: String, body: AdminModerateRequest): OkResponse =
        http.post("admin/queue/drivers/$userId") { contentType(ContentType.Application.Json); setBody(body) }.body()

/**
 * Builds the request by hand rather than through http.get. The builder gets a relative URL, an
 * optional status parameter and the GET method. HttpStatement(builder, http).execute() sends it,
 * and response.call.body decodes the list.
 */
suspend fun adminReports(status: String?): List<AdminReportDto> {
        val builder = HttpRequestBuilder()
        builder.url("admin/reports")
        // The status parameter is added only when status is non-null, so a null status lists
        // reports with no filter.
        status?.let { builder.parameter("status", it) }
        // A fresh HttpRequestBuilder starts as GET, so this line states the method outright.
        builder.method = HttpMethod.Get
        // execute() sends the built request through the injected client, so whatever that client
        // is configured with applies here too.
        val response = HttpStatement(builder, http).execute()
        return response.call.body<List<AdminReportDto>>()
    }

    /**
     * The path is joined with +, so id must not contain a slash.
     */
    suspend fun adminHandleReport(id: String): OkResponse {
        val builder = HttpRequestBuilder()
        // The method is set to POST before the URL; each property is separate, so the order of
        // these lines does not change the request.
        builder.method = HttpMethod.Post
        builder.url("admin/queue/reports/" + id + "/handle")
        val response = HttpStatement(builder, http).execute()
        return response.call.body<OkResponse>()
    }

    /**
     * A bodyless GET that decodes the fraud queue as a list of AdminFraudQueueItem.
     */
    suspend fun adminFraudQueue(): List<AdminFraudQueueItem> {
        val builder = HttpRequestBuilder()
        builder.url("admin/queue/fraud")
        builder.method = HttpMethod.Get
        val response = HttpStatement(builder, http).execute()
        return response.call.body<List<AdminFraudQueueItem>>()
    }

    /**
     * q is non-nullable, so the q parameter is always present in the query.
     */
    suspend fun adminUsers(q: String): List<AdminUserDto> {
        val builder = HttpRequestBuilder()
        builder.url("admin/users")
        builder.parameter("q", q)
        builder.method = HttpMethod.Get
        val response = HttpStatement(builder, http).execute()
        return response.call.body<List<AdminUserDto>>()
    }

    /**
     * The same JSON steps as the helper calls: set the content type, then set the body, before
     * execute().
     */
    suspend fun adminBlockUser(id: String, body: AdminBlockUserRequest): OkResponse {
        val builder = HttpRequestBuilder()
        builder.method = HttpMethod.Post
        builder.url("admin/users/" + id + "/block")
        builder.contentType(ContentType.Application.Json)
        builder.setBody(body)
        val response = HttpStatement(builder, http).execute()
        return response.call.body<OkResponse>()
    }

    /**
     * Unblocking sends no body, while adminBlockUser sends an AdminBlockUserRequest.
     */
    suspend fun adminUnblockUser(id: String): OkResponse {
        val builder = HttpRequestBuilder()
        builder.method = HttpMethod.Post
        builder.url("admin/users/" + id + "/unblock")
        val response = HttpStatement(builder, http).execute()
        return response.call.body<OkResponse>()
    }

    /**
     * The city id is an Int joined into the path; for example, id 7 gives admin/cities/7/fuel.
     */
    suspend fun adminUpdateFuelPrices(id: Int, body: AdminFuelPricesRequest): OkResponse {
        val builder = HttpRequestBuilder()
        builder.method = HttpMethod.Post
        builder.url("admin/cities/" + id + "/fuel")
        builder.contentType(ContentType.Application.Json)
        builder.setBody(body)
        val response = HttpStatement(builder, http).execute()
        return response.call.body<OkResponse>()
    }
}
