package ru.zaldadex.app.ui.trip

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import ru.zaldadex.app.data.remote.toAppError
import ru.zaldadex.app.data.repo.BookingsRepository
import ru.zaldadex.app.data.repo.SafetyRepository
import ru.zaldadex.app.data.repo.TripsRepository

/**
 * Driver's control surface for one trip: start, complete, cancel, per-passenger
 * approve/reject/pickup/no-show, share link and SOS.
 */
class ActiveTripViewModel @Inject constructor(
    private val trips: TripsRepository,
    private val bookings: BookingsRepository,
    private val safety: SafetyRepository,
) : ViewModel() {

    private val _state = MutableStateFlow(ActiveTripState())
    val state: StateFlow<ActiveTripState> = _state.asStateFlow()

    private var tripId: String? = null

    fun load(id: String) {
        tripId = id
        // Clears any earlier error so a stale message is not shown during loading.
        _state.update { it.copy(loading = true, error = null) }
        viewModelScope.launch { reload() }
    }

    private suspend fun reload() {
        // Does nothing until load has set the id.
        val id = tripId ?: return
        trips.byId(id)
            .onSuccess { t -> _state.update { it.copy(trip = t, loading = false) } }
            .onFailure { e -> _state.update { it.copy(loading = false, error = e.toAppError().message) } }
    }

    /**
     * Marks the state busy, with the booking row when one is given, and runs the action; success
     * clears busy and reloads the trip, failure clears busy and keeps the last loaded trip with
     * the error message.
     */
    private fun act(bookingId: String? = null, block: suspend () -> kotlin.Result<Unit>) {
        _state.update { it.copy(acting = true, error = null, actingBookingId = bookingId) }
        viewModelScope.launch {
            block()
                .onSuccess { _state.update { it.copy(acting = false, actingBookingId = null) }; reload() }
                .onFailure { e -> _state.update { it.copy(acting = false, actingBookingId = null, error = e.toAppError().message) } }
        }
    }

    /**
     * Requires load to have been called first, since tripId is read with a non-null assertion.
     */
    fun start() = act { trips.start(tripId!!) }

    /**
     * Kept apart from act because a finished trip sets finished instead of reloading; no booking
     * row is marked busy.
     */
    fun complete() {
        val id = tripId ?: return
        // The booking to review after the trip: the first passenger who boarded or was confirmed.
        val reviewBookingId = _state.value.trip?.bookings?.firstOrNull { it.status in listOf("boarded", "confirmed") }?.id
        _state.update { it.copy(acting = true, error = null) }
        viewModelScope.launch {
            trips.complete(id)
                .onSuccess { _state.update { it.copy(acting = false, finished = true, finishedBookingId = reviewBookingId) } }
                .onFailure { e -> _state.update { it.copy(acting = false, error = e.toAppError().message) } }
        }
    }

    fun cancelTrip() = act { trips.cancel(tripId!!, null) }

    fun approve(bookingId: String) = act(bookingId) { bookings.approve(bookingId) }
    fun reject(bookingId: String) = act(bookingId) { bookings.reject(bookingId, null) }
    fun markBoarded(bookingId: String) = act(bookingId) { bookings.boarded(bookingId) }
    fun markNoShow(bookingId: String) = act(bookingId) { bookings.noShow(bookingId) }

    /**
     * Creates a share link for the first booking on the trip.
     */
    fun share() {
        // With no trip loaded or no bookings, nothing is requested.
        val bookingId = _state.value.trip?.bookings?.firstOrNull()?.id ?: return
        viewModelScope.launch {
            bookings.share(bookingId)
                .onSuccess { link -> _state.update { it.copy(shareUrl = link) } }
                .onFailure { e -> _state.update { it.copy(error = e.toAppError().message) } }
        }
    }

    /** SOS safety action — sends an alert tied to the trip's first booking, if there is one. */
    fun sos(point: Pair<Double, Double>? = null) {
        // Unlike share, this sends even with no bookings, passing a null booking id.
        val bookingId = _state.value.trip?.bookings?.firstOrNull()?.id
        viewModelScope.launch {
            safety.sos(bookingId, point?.first, point?.second, null)
                .onSuccess { _state.update { s -> s.copy(sosSent = true) } }
                .onFailure { e -> _state.update { it.copy(error = e.toAppError().message) } }
        }
    }
}
