/*
 * Turns trip-related ApiService calls into Result values instead of thrown exceptions. Each method
 * switches to ioDispatcher with withContext, runs one api call inside runCatching, and returns
 * that outcome. The repository keeps no state, so its calls need no particular order.
 */
package ru.zaldadex.app.data.repo

import kotlinx.coroutines.withContext
import ru.zaldadex.app.data.remote.ApiService
import ru.zaldadex.app.data.remote.CancelBody
import ru.zaldadex.app.data.remote.CreateTripRequest
import ru.zaldadex.app.data.remote.EstimateResponse
import ru.zaldadex.app.data.remote.MyTripDto
import ru.zaldadex.app.data.remote.TripDetailsDto

class TripsRepository(private val api: ApiService) {
    /**
     * All four arguments go to api.estimate unchanged, including a null vehicleId.
     */
    suspend fun estimate(originStopId: Long, destStopId: Long, vehicleId: String?, seatsTotal: Int): Result<EstimateResponse> =
        withContext(ioDispatcher) { runCatching { api.estimate(originStopId, destStopId, vehicleId, seatsTotal) } }

    suspend fun create(body: CreateTripRequest): Result<TripDetailsDto> = withContext(ioDispatcher) {
        runCatching { api.createTrip(body) }
    }

    /**
     * The default null status is passed to api.myTrips as is.
     */
    suspend fun my(status: String? = null): Result<List<MyTripDto>> = withContext(ioDispatcher) {
        runCatching { api.myTrips(status) }
    }

    suspend fun byId(id: String): Result<TripDetailsDto> = withContext(ioDispatcher) {
        runCatching { api.trip(id) }
    }

    /**
     * The optional reason is wrapped in a CancelBody. Success carries only Unit, so a caller
     * learns something only from a failure.
     */
    suspend fun cancel(id: String, reason: String?): Result<Unit> = withContext(ioDispatcher) {
        runCatching { api.cancelTrip(id, CancelBody(reason)); Unit }
    }

    suspend fun start(id: String): Result<Unit> = withContext(ioDispatcher) {
        runCatching { api.startTrip(id); Unit }
    }

    suspend fun complete(id: String): Result<Unit> = withContext(ioDispatcher) {
        runCatching { api.completeTrip(id); Unit }
    }
}
