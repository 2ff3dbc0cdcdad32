/*
 * Loads the admin dashboard into a StateFlow, once on creation and again on each load call. A
 * successful result also passes the returned role to AdminSessionStore before the data is
 * published.
 */
package ru.zaldadex.app.ui.admin

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import ru.zaldadex.app.data.remote.AdminDashboardDto
import ru.zaldadex.app.data.remote.toAppError
import ru.zaldadex.app.data.repo.AdminRepository
import ru.zaldadex.app.data.repo.AdminSessionStore

/**
 * Starts with loading set to true, matching the load that init begins at once.
 */
data class AdminDashboardState(
    val loading: Boolean = true,
    val error: String? = null,
    val data: AdminDashboardDto? = null,
)

@HiltViewModel
class AdminDashboardViewModel @Inject constructor(
    private val admin: AdminRepository,
    private val session: AdminSessionStore,
) : ViewModel() {

    private val _state = MutableStateFlow(AdminDashboardState())
    val state: StateFlow<AdminDashboardState> = _state.asStateFlow()

    init {
        load()
    }

    fun load() {
        // The error is cleared first, so a stale message disappears during a retry. Earlier data
        // is kept until a successful result replaces it, and a failure leaves it in place.
        _state.update { it.copy(loading = true, error = null) }
        viewModelScope.launch {
            admin.dashboard()
                .onSuccess { d ->
                    session.update(d.role)
                    _state.update { it.copy(loading = false, data = d) }
                }
                .onFailure { e -> _state.update { it.copy(loading = false, error = e.toAppError().message) } }
        }
    }
}
