/*
 * Holds the screen state for reviewing one booking in a single ReviewState flow. load finds the
 * booking among the user's bookings, the rating, tag and text handlers edit the state, and submit
 * or report send it through the repositories. load must run first: submit needs the stored id, and
 * report needs the loaded booking. Each failed call writes its error message into the state.
 */
package ru.zaldadex.app.ui.trip

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import ru.zaldadex.app.data.remote.toAppError
import ru.zaldadex.app.data.repo.BookingsRepository
import ru.zaldadex.app.data.repo.SafetyRepository

class ReviewViewModel(
    private val bookings: BookingsRepository,
    private val safety: SafetyRepository,
) : ViewModel() {
    private val _state = MutableStateFlow(ReviewState())
    val state: StateFlow<ReviewState> = _state.asStateFlow()

    /**
     * Set by load; submit returns early while this is null.
     */
    private var bookingId: String? = null

    fun load(id: String) {
        bookingId = id
        viewModelScope.launch {
            // If no booking has this id, booking becomes null and report later returns without
            // sending.
            bookings.my().onSuccess { all -> _state.update { s -> s.copy(booking = all.firstOrNull { b -> b.id == id }) } }
                .onFailure { t -> _state.update { s -> s.copy(error = t.toAppError().message) } }
        }
    }

    fun onRating(value: Int) {
        _state.update { s ->
            val crossedThreshold = (s.rating >= 4) != (value >= 4)
            s.copy(rating = value, tags = if (crossedThreshold) emptySet() else s.tags)
        }
    }

    fun toggleTag(tag: String) {
        _state.update { s -> s.copy(tags = if (tag in s.tags) s.tags - tag else s.tags + tag) }
    }

    fun onText(value: String) {
        // Any text after the first 500 characters is dropped.
        _state.update { s -> s.copy(text = value.take(500)) }
    }

    fun submit() {
        val id = bookingId ?: return
        // The snapshot is taken before launching, so edits made during the request are not sent.
        val snap = _state.value
        if (snap.rating == 0) return
        _state.update { s -> s.copy(submitting = true, error = null) }
        viewModelScope.launch {
            // For example, tags {a, b} and text "ok" give "a, b. ok", while no tags and blank text
            // give null.
            val comment = listOfNotNull(
                snap.tags.takeIf { it.isNotEmpty() }?.joinToString(", "),
                snap.text.takeIf { it.isNotBlank() },
            ).joinToString(". ").ifBlank { null }
            bookings.review(id, snap.rating, comment)
                .onSuccess { _state.update { s -> s.copy(submitting = false, submitted = true) } }
                .onFailure { t -> _state.update { s -> s.copy(submitting = false, error = t.toAppError().message) } }
        }
    }

    fun report() {
        val b = _state.value.booking ?: return
        viewModelScope.launch {
            // Text is read when the coroutine runs, and blank text is sent as null.
            safety.report(b.driver.id, "unsafe_ride", b.id, _state.value.text.ifBlank { null })
                .onSuccess { _state.update { s -> s.copy(reported = true) } }
                .onFailure { t -> _state.update { s -> s.copy(error = t.toAppError().message) } }
        }
    }
}
