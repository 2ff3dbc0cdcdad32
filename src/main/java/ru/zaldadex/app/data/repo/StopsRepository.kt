/*
 * Runs each remote stop, city and destination call on ioDispatcher inside runCatching, so a thrown
 * exception comes back as a failed Result instead of reaching the caller.
 */
package ru.zaldadex.app.data.repo

import kotlinx.coroutines.withContext
import ru.zaldadex.app.data.remote.ApiService
import ru.zaldadex.app.data.remote.CityDto
import ru.zaldadex.app.data.remote.PopularDestinationDto
import ru.zaldadex.app.data.remote.StopDto

class StopsRepository(private val api: ApiService) {
    /**
     * The radius defaults to 1500 and goes to nearbyStops unchanged.
     */
    suspend fun nearby(lat: Double, lon: Double, radius: Int = 1500): Result<List<StopDto>> =
        withContext(ioDispatcher) { runCatching { api.nearbyStops(lat, lon, radius) } }

    /**
     * A null cityId is passed to searchStops as it stands.
     */
    suspend fun search(query: String, cityId: Int? = null): Result<List<StopDto>> =
        withContext(ioDispatcher) { runCatching { api.searchStops(query, cityId) } }

    suspend fun cities(): Result<List<CityDto>> =
        withContext(ioDispatcher) { runCatching { api.cities() } }

    suspend fun destinations(stopId: Long): Result<List<PopularDestinationDto>> =
        withContext(ioDispatcher) { runCatching { api.destinations(stopId) } }
}
