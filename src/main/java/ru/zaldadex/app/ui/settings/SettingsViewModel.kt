/*
 * Holds the settings screen's state and keeps it in step with the server. load fetches the stored
 * settings into an immutable SettingsState, which is published through a read-only StateFlow. Each
 * on-handler changes one field locally, so the screen updates at once, and then calls save. save
 * waits briefly and sends the whole current state as one request. All handlers share saveJob, so
 * only the latest pending save goes ahead.
 */
package ru.zaldadex.app.ui.settings

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import ru.zaldadex.app.data.remote.UpdateSettingsRequest
import ru.zaldadex.app.data.remote.toAppError
import ru.zaldadex.app.data.repo.SettingsRepository

class SettingsViewModel(private val settings: SettingsRepository) : ViewModel() {

    private val _state = MutableStateFlow(SettingsState())
    val state: StateFlow<SettingsState> = _state.asStateFlow()

    private var saveJob: Job? = null

    /**
     * Sets loading and clears any earlier error before the fetch; both the success and failure
     * branches set loading back to false.
     */
    fun load() {
        _state.update { it.copy(loading = true, error = null) }
        viewModelScope.launch {
            settings.get().fold(
                onSuccess = { s ->
                    _state.update {
                        // quietEnabled comes only from whether quietFromMin is non-null; the
                        // stored end time is not read.
                        it.copy(
                            loading = false,
                            radiusM = s.notifyRadiusM,
                            notifyMatches = s.notifyMatches,
                            notifyBookings = s.notifyBookings,
                            notifyChat = s.notifyChat,
                            notifyReminders = s.notifyReminders,
                            quietEnabled = s.quietFromMin != null,
                        )
                    }
                },
                onFailure = { e -> _state.update { it.copy(loading = false, error = e.toAppError().message) } },
            )
        }
    }

    fun onRadius(meters: Int) {
        _state.update { it.copy(radiusM = meters) }
        save()
    }

    fun onNotifyMatches(v: Boolean) {
        _state.update { it.copy(notifyMatches = v) }
        save()
    }

    fun onNotifyBookings(v: Boolean) {
        _state.update { it.copy(notifyBookings = v) }
        save()
    }

    fun onNotifyChat(v: Boolean) {
        _state.update { it.copy(notifyChat = v) }
        save()
    }

    fun onNotifyReminders(v: Boolean) {
        _state.update { it.copy(notifyReminders = v) }
        save()
    }

    fun onQuietHours(v: Boolean) {
        _state.update { it.copy(quietEnabled = v) }
        save()
    }

    private fun save() {
        // Cancelling the previous job restarts the 400 ms wait, so three toggles within 400 ms
        // produce a single request carrying all three changes.
        saveJob?.cancel()
        saveJob = viewModelScope.launch {
            // Debounce rapid changes before sending them to the server.
            delay(400)
            // State is read after the delay, not when save was called, so the request holds the
            // newest values.
            val s = _state.value
            val req = UpdateSettingsRequest(
                notifyRadiusM = s.radiusM,
                notifyMatches = s.notifyMatches,
                notifyBookings = s.notifyBookings,
                notifyChat = s.notifyChat,
                notifyReminders = s.notifyReminders,
                // Quiet hours are 22:00–08:00, expressed in minutes of the day.
                quietFromMin = if (s.quietEnabled) 22 * 60 else null,
                quietToMin = if (s.quietEnabled) 8 * 60 else null,
            )
            // On success, saved is shown for two seconds and then cleared in the same job; on
            // failure, only error is set.
            settings.update(req).fold(
                onSuccess = {
                    _state.update { it.copy(saved = true, error = null) }
                    delay(2_000)
                    _state.update { it.copy(saved = false) }
                },
                onFailure = { e -> _state.update { it.copy(error = e.toAppError().message) } },
            )
        }
    }
}
