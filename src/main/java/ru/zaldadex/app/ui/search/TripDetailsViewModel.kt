/*
 * Drives the trip details screen through a single state flow that load and book update. load must
 * run first: it stores the trip id that book needs and fetches the trip. book then reads the
 * currently chosen pickup and dropoff stops from the shared selection store and submits a one-seat
 * cash booking. Failures from either call are mapped to an app error whose message lands in the
 * state, and when seats have run out, book also reloads the trip.
 */
package ru.zaldadex.app.ui.search

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import ru.zaldadex.app.data.remote.CreateBookingRequest
import ru.zaldadex.app.data.remote.toAppError
import ru.zaldadex.app.data.repo.BookingsRepository
import ru.zaldadex.app.data.repo.StopSelectionStore
import ru.zaldadex.app.data.repo.TripsRepository

@HiltViewModel
class TripDetailsViewModel @Inject constructor(
    private val trips: TripsRepository,
    private val bookings: BookingsRepository,
    private val selection: StopSelectionStore,
) : ViewModel() {

    private val _state = MutableStateFlow(TripDetailsState())
    val state: StateFlow<TripDetailsState> = _state.asStateFlow()

    /**
     * Set by load; until then book returns without doing anything.
     */
    private var tripId: String? = null

    fun load(id: String) {
        tripId = id
        _state.update { it.copy(loading = true, error = null) }
        viewModelScope.launch {
            trips.byId(id).fold(
                onSuccess = { dto -> _state.update { it.copy(trip = dto, loading = false) } },
                onFailure = { e -> _state.update { it.copy(loading = false, error = e.toAppError().message) } },
            )
        }
    }

    fun book() {
        val id = tripId ?: return
        _state.update { it.copy(booking = true, error = null) }
        viewModelScope.launch {
            // first() takes the current selection once rather than collecting later changes.
            val pickup = selection.pickup.first()
            val dropoff = selection.dropoff.first()
            if (pickup == null || dropoff == null) {
                _state.update { it.copy(booking = false, error = "Сначала выберите остановки посадки и высадки.") }
                return@launch
            }
            // On a seats-gone failure, load clears the error synchronously before the following
            // update sets it, so the message still shows during and after the reload.
            bookings.create(
                CreateBookingRequest(
                    tripId = id,
                    pickupStopId = pickup.id,
                    dropoffStopId = dropoff.id,
                    seats = 1,
                    method = "cash",
                ),
            ).fold(
                onSuccess = { _state.update { it.copy(booking = false, booked = true) } },
                onFailure = { e ->
                    val err = e.toAppError()
                    // No seats left — reload the trip.
                    if (err.isSeatsGone) load(id)
                    _state.update { it.copy(booking = false, error = err.message) }
                },
            )
        }
    }
}
