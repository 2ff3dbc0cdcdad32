/*
 * Wraps each ApiService call for trip searches and ride requests in a suspend function that runs
 * on ioDispatcher and returns a Result, so any exception thrown by the call reaches callers as
 * Result.failure instead of propagating.
 */
package ru.zaldadex.app.data.repo

import kotlinx.coroutines.withContext
import ru.zaldadex.app.data.remote.ApiService
import ru.zaldadex.app.data.remote.CreateRequestBody
import ru.zaldadex.app.data.remote.NearbyRequestDto
import ru.zaldadex.app.data.remote.RideRequestDto
import ru.zaldadex.app.data.remote.SearchTripsResponse
import ru.zaldadex.app.data.remote.UpdateRequestBody

class SearchRepository(private val api: ApiService) {

    /**
     * from and to default to null and seats to 1; all five arguments go to api.searchTrips
     * unchanged.
     */
    suspend fun searchTrips(
        pickupStopId: Long,
        dropoffStopId: Long,
        from: String? = null,
        to: String? = null,
        seats: Int = 1,
    ): Result<SearchTripsResponse> = withContext(ioDispatcher) {
        runCatching { api.searchTrips(pickupStopId, dropoffStopId, from, to, seats) }
    }

    suspend fun createRideRequest(body: CreateRequestBody): Result<RideRequestDto> = withContext(ioDispatcher) {
        runCatching { api.createRideRequest(body) }
    }

    suspend fun updateRideRequest(id: String, body: UpdateRequestBody): Result<RideRequestDto> = withContext(ioDispatcher) {
        runCatching { api.updateRideRequest(id, body) }
    }

    suspend fun myRequests(): Result<List<RideRequestDto>> = withContext(ioDispatcher) {
        runCatching { api.myRideRequests() }
    }

    suspend fun cancelRequest(id: String): Result<Unit> = withContext(ioDispatcher) {
        // Whatever cancelRideRequest returns is discarded and Unit is returned, so a success
        // carries no payload.
        runCatching { api.cancelRideRequest(id); Unit }
    }

    /**
     * tripId is passed to requestsOnRoute unchanged, and the list comes back as the API returned
     * it.
     */
    suspend fun requestsOnRoute(tripId: String): Result<List<NearbyRequestDto>> = withContext(ioDispatcher) {
        runCatching { api.requestsOnRoute(tripId) }
    }
}
