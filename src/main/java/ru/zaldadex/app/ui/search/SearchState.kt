/*
 * Holds immutable state for the search screen: the chosen stops, time offset, seats, results,
 * loading, error and request-editing flags, plus a derived departure time and route labels.
 */
package ru.zaldadex.app.ui.search

import java.time.Instant
import java.time.temporal.ChronoUnit
import ru.zaldadex.app.data.remote.StopDto
import ru.zaldadex.app.data.remote.TripSearchItem

data class SearchState(
    val pickup: StopDto? = null,
    val dropoff: StopDto? = null,
    val desiredInMinutes: Int = 30,
    val seats: Int = 1,
    val needsChildSeat: Boolean = false,
    val results: List<TripSearchItem> = emptyList(),
    val emptyMessage: String? = null,
    val loading: Boolean = false,
    val error: String? = null,
    val requestCreated: Boolean = false,
    val editingRequestId: String? = null,
    val editingPickupName: String? = null,
    val editingDropoffName: String? = null,
) {
    /**
     * Recomputed from the current clock on every read, so the default 30 gives now plus 30 minutes
     * as a UTC ISO-8601 string, and two reads can differ.
     */
    val desiredAtIso: String
        get() = Instant.now().plus(desiredInMinutes.toLong(), ChronoUnit.MINUTES).toString()

    /** Route endpoints: the editing name, else the stop name, else a dash. */
    val routeOrigin: String get() = editingPickupName ?: pickup?.name ?: "—"
    val routeDestination: String get() = editingDropoffName ?: dropoff?.name ?: "—"
}
