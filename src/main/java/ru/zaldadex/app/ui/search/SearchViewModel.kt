/*
 * Holds screen state for finding trips between two chosen stops and for creating or editing a ride
 * request. Stop choices stream from the selection store into the state, while a request waiting in
 * the edit store at construction prefills the form once. Setters change single fields. search and
 * submitRequest read a snapshot of the state, set loading, call the repository in viewModelScope
 * and write back results or an error message.
 */
package ru.zaldadex.app.ui.search

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import ru.zaldadex.app.core.util.minutesLeft
import ru.zaldadex.app.data.remote.CreateRequestBody
import ru.zaldadex.app.data.remote.RideRequestDto
import ru.zaldadex.app.data.remote.UpdateRequestBody
import ru.zaldadex.app.data.remote.toAppError
import ru.zaldadex.app.data.repo.RequestEditStore
import ru.zaldadex.app.data.repo.SearchRepository
import ru.zaldadex.app.data.repo.StopSelectionStore

/** Search & create/edit ride request. */
class SearchViewModel(
    private val search: SearchRepository,
    private val selection: StopSelectionStore,
    private val editStore: RequestEditStore,
) : ViewModel() {
    /**
     * Single source of truth for the screen; every change goes through update, so concurrent
     * writers from the selection collector and network callbacks each apply a copy of the latest
     * value.
     */
    private val _state = MutableStateFlow(SearchState())
    val state: StateFlow<SearchState> = _state.asStateFlow()

    init {
        // observe selection
        viewModelScope.launch {
            // combine emits only after both pickup and dropoff have emitted once, then on every
            // change of either.
            combine(selection.pickup, selection.dropoff) { p, d -> p to d }
                .collect { (p, d) ->
                    _state.update { it.copy(pickup = p, dropoff = d) }
                }
        }
        // if editing existing request — prefill
        editStore.editing.value?.let { applyEditingRequest(it) }
    }

    /**
     * Runs only from init, so the prefill happens once per view model.
     */
    private fun applyEditingRequest(dto: RideRequestDto) {
        // Remaining minutes until the desired time, at least 5; 30 when unknown
        val minutes = dto.desiredAt?.minutesLeft()?.coerceAtLeast(5) ?: 30
        _state.update {
            it.copy(
                desiredInMinutes = minutes,
                seats = dto.seats ?: 1,
                needsChildSeat = dto.needsChildSeat,
                editingRequestId = dto.id,
                editingPickupName = dto.pickup,
                editingDropoffName = dto.dropoff,
            )
        }
        // Clearing the store keeps the same request from prefilling a later screen; the id kept in
        // the state still drives submitRequest into update mode.
        editStore.clear()
    }

    /**
     * Clamps to 1..3, so onSeats(5) stores 3 and onSeats(0) stores 1.
     */
    fun onSeats(n: Int) = _state.update { it.copy(seats = n.coerceIn(1, 3)) }
    fun onDesiredIn(minutes: Int) = _state.update { it.copy(desiredInMinutes = minutes) }
    fun onChildSeat(needed: Boolean) = _state.update { it.copy(needsChildSeat = needed) }
    fun clearError() = _state.update { it.copy(error = null) }

    /** Поиск поездок между выбранными остановками. */
    fun search() {
        val s = _state.value
        // With a stop missing the call returns silently, leaving loading and error untouched.
        val from = s.pickup ?: return
        val to = s.dropoff ?: return
        // Equal ids clear earlier results and report an error without a network call.
        if (from.id == to.id) {
            _state.update { it.copy(results = emptyList(), error = "Остановки посадки и высадки совпадают.") }
            return
        }
        _state.update { it.copy(loading = true, error = null) }
        viewModelScope.launch {
            // Uses seats from the snapshot taken on entry, not any value set while the request
            // runs.
            search.searchTrips(from.id, to.id, seats = s.seats)
                .onSuccess { r -> _state.update { it.copy(loading = false, results = r.results, emptyMessage = r.emptyStateAction?.message) } }
                .onFailure { t -> _state.update { it.copy(loading = false, error = t.toAppError().message) } }
        }
    }

    /** Создание или обновление заявки. */
    fun submitRequest() {
        val s = _state.value
        // A non-null editing id means the form was prefilled from an existing request.
        if (s.editingRequestId != null) updateRequest(s) else createRequest(s)
    }

    private fun createRequest(s: SearchState) {
        val from = s.pickup ?: return
        val to = s.dropoff ?: return
        _state.update { it.copy(loading = true, error = null) }
        viewModelScope.launch {
            // The window is fixed at 30 minutes, whatever the user chose.
            val body = CreateRequestBody(
                pickupStopId = from.id, dropoffStopId = to.id,
                desiredAt = s.desiredAtIso,
                windowMin = 30, seats = s.seats,
                needsChildSeat = s.needsChildSeat,
            )
            search.createRideRequest(body)
                .onSuccess { _state.update { it.copy(loading = false, requestCreated = true) } }
                .onFailure { t -> _state.update { it.copy(loading = false, error = t.toAppError().message) } }
        }
    }

    private fun updateRequest(s: SearchState) {
        // The update body carries no stop ids, so changed pickup or dropoff selections are not
        // sent when editing.
        val id = s.editingRequestId ?: return
        _state.update { it.copy(loading = true, error = null) }
        viewModelScope.launch {
            search.updateRideRequest(
                id,
                UpdateRequestBody(
                    desiredAt = s.desiredAtIso,
                    windowMin = 30, seats = s.seats,
                    needsChildSeat = s.needsChildSeat,
                ),
            )
                .onSuccess { _state.update { it.copy(loading = false, requestCreated = true) } }
                .onFailure { t -> _state.update { it.copy(loading = false, error = t.toAppError().message) } }
        }
    }
}
