package ru.zaldadex.app.ui.admin

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import ru.zaldadex.app.data.remote.toAppError
import ru.zaldadex.app.data.repo.AdminRepository
import ru.zaldadex.app.data.repo.AdminSessionStore

class AdminQueuesViewModel @Inject constructor(
    private val admin: AdminRepository,
    private val session: AdminSessionStore,
) : ViewModel() {

    /**
     * canModerate is read from the session once, when the view model is created.
     */
    private val _state = MutableStateFlow(AdminQueuesState(canModerate = session.canModerate))
    val state: StateFlow<AdminQueuesState> = _state.asStateFlow()

    init {
        load()
    }

    fun selectTab(tab: QueueType) {
        _state.update { it.copy(tab = tab) }
        load()
    }

    fun load() {
        _state.update { it.copy(loading = true, error = null) }
        viewModelScope.launch {
            // The tab is read when the coroutine runs, not when load() is called, so a selectTab()
            // made before then decides which queue is fetched. A fetch that ends after the tab has
            // changed leaves loading and error to the new tab's own fetch.
            val tab = _state.value.tab
            when (tab) {
                // map { } turns each queue's Result<List> into Result<Unit>, so all branches share
                // one type and the loading/error handling below is written once.
                QueueType.DRIVERS -> admin.driverQueue().onSuccess { list -> _state.update { it.copy(drivers = list) } }.map { }
                QueueType.VEHICLES -> admin.vehicleQueue().onSuccess { list -> _state.update { it.copy(vehicles = list) } }.map { }
                QueueType.SOS -> admin.sosQueue().onSuccess { list -> _state.update { it.copy(sos = list) } }.map { }
                QueueType.REPORTS -> admin.reportsQueue().onSuccess { list -> _state.update { it.copy(reports = list) } }.map { }
                QueueType.FRAUD -> admin.fraudQueue().onSuccess { list -> _state.update { it.copy(fraud = list) } }.map { }
            }.onSuccess { if (_state.value.tab == tab) _state.update { it.copy(loading = false) } }
                .onFailure { e -> if (_state.value.tab == tab) _state.update { it.copy(loading = false, error = e.toAppError().message) } }
        }
    }

    // --- действия ---
    fun moderateDriver(userId: String, approve: Boolean, reason: String? = null) = act(userId) {
        admin.moderateDriver(userId, approve, reason)
    }

    fun moderateVehicle(id: String, approve: Boolean, reason: String? = null) = act(id) {
        admin.moderateVehicle(id, approve, reason)
    }

    fun resolveSos(id: String) = act(id) { admin.resolveSos(id) }

    fun handleReport(id: String) = act(id) { admin.handleReport(id) }

    fun blockDriver(userId: String, reason: String) = act(userId) { admin.blockUser(userId, reason) }

    private fun act(id: String, block: suspend () -> Result<Unit>) {
        // actingOn marks the row being acted on; it is cleared when the call ends, and success
        // reloads the current tab.
        _state.update { it.copy(actingOn = id) }
        viewModelScope.launch {
            block()
                .onSuccess { _state.update { it.copy(actingOn = null) }; load() }
                .onFailure { e -> _state.update { it.copy(error = e.toAppError().message, actingOn = null) } }
        }
    }
}
