/*
 * Drives the rides screen by publishing MyRidesState through a StateFlow, and each action replaces
 * it with a copy via update. load fetches bookings and requests in two parallel coroutines. cancel
 * and cancelRequest reload both lists on success, while share and sos only set a URL or flag. Any
 * failure is turned into a message in error, which stays until dismissError or the next load
 * clears it.
 */
package ru.zaldadex.app.ui.rides

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import ru.zaldadex.app.data.remote.RideRequestDto
import ru.zaldadex.app.data.remote.toAppError
import ru.zaldadex.app.data.repo.BookingsRepository
import ru.zaldadex.app.data.repo.RequestEditStore
import ru.zaldadex.app.data.repo.SafetyRepository
import ru.zaldadex.app.data.repo.SearchRepository

@HiltViewModel
class MyRidesViewModel @Inject constructor(
    private val bookings: BookingsRepository,
    private val safety: SafetyRepository,
    private val search: SearchRepository,
    private val editStore: RequestEditStore,
) : ViewModel() {

    private val _state = MutableStateFlow(MyRidesState())
    val state: StateFlow<MyRidesState> = _state.asStateFlow()

    /**
     * Error is cleared up front, but only the bookings call resets loading, so the spinner does
     * not wait for requests.
     */
    fun load() {
        _state.update { it.copy(loading = true, error = null) }
        viewModelScope.launch {
            bookings.my()
                .onSuccess { list -> _state.update { it.copy(bookings = list, loading = false) } }
                .onFailure { e -> _state.update { it.copy(loading = false, error = e.toAppError().message) } }
        }
        // Runs alongside the bookings fetch. A failure here is dropped silently and keeps whatever
        // requests were shown before.
        viewModelScope.launch {
            search.myRequests().onSuccess { list -> _state.update { it.copy(requests = list) } }
        }
    }

    fun cancelRequest(id: String) {
        viewModelScope.launch {
            // On success it calls load to refetch both lists rather than removing the request
            // locally.
            search.cancelRequest(id)
                .onSuccess { load() }
                .onFailure { e -> _state.update { it.copy(error = e.toAppError().message) } }
        }
    }

    /**
     * Only hands the request to the shared edit store and changes no state here.
     */
    fun startEditRequest(request: RideRequestDto) {
        editStore.start(request)
    }

    fun cancel(id: String) {
        viewModelScope.launch {
            bookings.cancel(id, null)
                .onSuccess { load() }
                .onFailure { e -> _state.update { it.copy(error = e.toAppError().message) } }
        }
    }

    /**
     * The URL stays in shareUrl until dismissShare sets it back to null.
     */
    fun share(id: String) {
        viewModelScope.launch {
            bookings.share(id)
                .onSuccess { url -> _state.update { it.copy(shareUrl = url) } }
                .onFailure { e -> _state.update { it.copy(error = e.toAppError().message) } }
        }
    }

    fun dismissShare() = _state.update { it.copy(shareUrl = null) }

    fun dismissError() = _state.update { it.copy(error = null) }

    /**
     * A null point sends both coordinates as null, and no method here resets sosSent once it is
     * true.
     */
    fun sos(bookingId: String, point: Pair<Double, Double>?) {
        viewModelScope.launch {
            safety.sos(bookingId, point?.first, point?.second, null)
                .onSuccess { _state.update { it.copy(sosSent = true) } }
                .onFailure { e -> _state.update { it.copy(error = e.toAppError().message) } }
        }
    }
}
