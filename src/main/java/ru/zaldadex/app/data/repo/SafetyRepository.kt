/*
 * Sends SOS alerts and user reports through ApiService on the IO dispatcher, so callers get a
 * Result instead of a thrown exception.
 */
package ru.zaldadex.app.data.repo

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import ru.zaldadex.app.data.remote.ApiService
import ru.zaldadex.app.data.remote.ReportRequest
import ru.zaldadex.app.data.remote.SosRequest

class SafetyRepository(private val api: ApiService) {
    suspend fun sos(bookingId: String?, lat: Double?, lon: Double?, note: String?): Result<Unit> =
        withContext(Dispatchers.IO) {
            // The API response is discarded, so the Result only carries success or the caught
            // exception.
            runCatching { api.sos(SosRequest(bookingId, lat, lon, note)); Unit }
        }

    suspend fun report(
        targetId: String, reason: String, bookingId: String?, text: String?,
    ): Result<Unit> = withContext(Dispatchers.IO) {
        runCatching {
            api.report(ReportRequest(targetId, reason, bookingId, text)); Unit
        }
    }
}
