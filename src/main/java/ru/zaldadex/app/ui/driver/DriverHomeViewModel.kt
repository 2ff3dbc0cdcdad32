/*
 * Loads the driver's trips from TripsRepository and turns them into a DriverHomeState that the
 * screen observes through state. load marks loading, fetches in viewModelScope, then either
 * derives today's totals with computeState or stores the error message while keeping the previous
 * trips.
 */
package ru.zaldadex.app.ui.driver

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import ru.zaldadex.app.data.remote.MyTripDto
import ru.zaldadex.app.data.remote.toAppError
import ru.zaldadex.app.data.repo.TripsRepository

@HiltViewModel
class DriverHomeViewModel @Inject constructor(
    private val trips: TripsRepository,
) : ViewModel() {

    private val _state = MutableStateFlow(DriverHomeState())
    val state: StateFlow<DriverHomeState> = _state.asStateFlow()

    fun load() {
        // Clearing error before the fetch hides a stale message while loading is shown.
        _state.update { it.copy(loading = true, error = null) }
        viewModelScope.launch {
            trips.my()
                .onSuccess { list ->
                    _state.update { computeState(it, list) }
                }
                .onFailure { e ->
                    _state.update { it.copy(loading = false, error = e.toAppError().message) }
                }
        }
    }

    /**
     * dailyLimit is copied from prev, not derived from the trips.
     */
    private fun computeState(prev: DriverHomeState, list: List<MyTripDto>): DriverHomeState {
        val today = LocalDate.now(ZoneId.systemDefault())
        // A trip whose departureAt does not parse as an ISO instant is dropped here rather than
        // failing the whole load.
        val todayTrips = list.filter { runCatching {
            Instant.parse(it.departureAt).atZone(ZoneId.systemDefault()).toLocalDate() == today
        }.getOrDefault(false) }
        val comp = todayTrips.sumOf { it.compensationTotal }
        // Cost counts the taken seats plus one: 4 seats with 1 free and a share of 200 gives
        // 200*(3+1)=800, and a trip with no taken seats adds 0; the sum is then raised to at least
        // comp.
        val cost = todayTrips.sumOf { dto ->
            val taken = dto.seatsTotal - dto.seatsFree
            if (taken <= 0) 0 else dto.costSharePerSeat * (taken + 1)
        }
        val todayCount = todayTrips.count { it.status != "cancelled_by_driver" }
        // Pending requests are summed over all trips, not just today's.
        val pending = list.sumOf { it.pendingRequests }
        return prev.copy(
            loading = false,
            trips = list,
            tripsToday = todayCount,
            dailyLimit = prev.dailyLimit,
            compensationToday = comp,
            costToday = cost.coerceAtLeast(comp),
            pendingTotal = pending,
        )
    }
}
