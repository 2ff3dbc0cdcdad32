/*
 * Holds at most one draft request in a MutableStateFlow exposed read-only as editing: start
 * replaces the draft, clear empties it, and collectors see each change.
 */
package ru.zaldadex.app.data.repo

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import ru.zaldadex.app.data.remote.RideRequestDto

/**
 * Черновик редактирования заявки: [start] запоминает заявку, [clear] сбрасывает черновик.
 */
class RequestEditStore {
    /**
     * Null means no edit is in progress; a second start overwrites the first draft without a
     * clear.
     */
    private val _editing = MutableStateFlow<RideRequestDto?>(null)
    val editing: StateFlow<RideRequestDto?> = _editing.asStateFlow()

    fun start(request: RideRequestDto) {
        _editing.value = request
    }

    fun clear() {
        _editing.value = null
    }
}
