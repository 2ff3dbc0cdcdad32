/*
 * Holds the stop picker screen state in a single StateFlow that two paths update: debounced text
 * search and nearby lookup by coordinates. Clearing the query falls back to the remembered
 * location. A missing location only raises locationDenied. retry picks whichever path the current
 * query implies.
 */
package ru.zaldadex.app.ui.stops

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import ru.zaldadex.app.data.remote.toAppError
import ru.zaldadex.app.data.repo.StopsRepository

/**
 * Shared logic for stop selection. The ViewModel never acquires a location itself;
 * callers pass the location in.
 */
class StopPickerViewModel(private val stops: StopsRepository) : ViewModel() {

    private val _state = MutableStateFlow(StopPickerState())
    val state: StateFlow<StopPickerState> = _state.asStateFlow()

    /**
     * Set only by a non-null loadNearby, and reused when the query is cleared.
     */
    private var lastLocation: Pair<Double, Double>? = null
    private var searchJob: Job? = null

    fun onQuery(value: String) {
        _state.update { it.copy(query = value, error = null) }
        searchJob?.cancel()
        // If no location has been seen yet, this only sets locationDenied.
        if (value.isBlank()) {
            loadNearby(lastLocation)
            return
        }
        // A single character cancels any pending search but leaves the shown stops as they are.
        if (value.length < 2) return
        searchJob = viewModelScope.launch {
            // Each new keystroke cancels the previous job. If "ab" is followed by "abc" within 300
            // ms, only "abc" reaches the repository, and loading is never set for "ab".
            delay(300) // debounce
            _state.update { it.copy(loading = true) }
            try {
                stops.search(value).fold(
                    onSuccess = { list -> _state.update { it.copy(loading = false, stops = list) } },
                    onFailure = { e -> _state.update { it.copy(loading = false, error = e.toAppError().message) } },
                )
            } finally {
                // Cancelled mid-request by a newer query: fold never ran, so the spinner is
                // cleared here.
                if (!isActive) _state.update { it.copy(loading = false) }
            }
        }
    }

    fun loadNearby(location: Pair<Double, Double>?) {
        if (location == null) {
            _state.update { it.copy(locationDenied = true) }
            return
        }
        lastLocation = location
        // Clears any earlier error and denial flag before the request starts.
        _state.update { it.copy(loading = true, error = null, locationDenied = false) }
        viewModelScope.launch {
            stops.nearby(location.first, location.second).fold(
                onSuccess = { list -> _state.update { it.copy(loading = false, stops = list) } },
                onFailure = { e -> _state.update { it.copy(loading = false, error = e.toAppError().message) } },
            )
        }
    }

    fun onLocationDenied() {
        _state.update { it.copy(locationDenied = true) }
    }

    fun retry(location: Pair<Double, Double>?) {
        val q = _state.value.query
        // A query of two or more characters is searched again after the debounce. Otherwise, for
        // example "a" or "", nearby stops are loaded for the given location.
        if (q.length >= 2) onQuery(q) else loadNearby(location)
    }
}
