/*
 * Decides whether the current account may enter the admin area by calling the dashboard endpoint.
 * The outcome is mapped to one of the AdminAccess values and held in a StateFlow.
 */
package ru.zaldadex.app.ui.admin

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import ru.zaldadex.app.data.remote.ApiHttpException
import ru.zaldadex.app.data.remote.toAppError
import ru.zaldadex.app.data.repo.AdminRepository
import ru.zaldadex.app.data.repo.AdminSessionStore
import ru.zaldadex.app.data.repo.AuthRepository

enum class AdminAccess { CHECKING, DENIED, ERROR, GRANTED }

data class AdminGateState(
    val access: AdminAccess = AdminAccess.CHECKING,
    val error: String? = null,
)

/** Checks admin access with the dashboard call: the server answers 403 to an account without a role. */
@HiltViewModel
class AdminGateViewModel @Inject constructor(
    private val admin: AdminRepository,
    private val auth: AuthRepository,
    private val session: AdminSessionStore,
) : ViewModel() {

    private val _state = MutableStateFlow(AdminGateState())
    val state: StateFlow<AdminGateState> = _state.asStateFlow()

    init {
        check()
    }

    fun check() {
        // Resetting to the default state shows CHECKING again on a repeat check and clears any
        // previous error.
        _state.value = AdminGateState()
        viewModelScope.launch {
            admin.dashboard()
                .onSuccess { d ->
                    session.update(d.role)
                    _state.value = AdminGateState(AdminAccess.GRANTED)
                }
                .onFailure { e ->
                    _state.value = if ((e as? ApiHttpException)?.code == 403) AdminGateState(AdminAccess.DENIED)
                    else AdminGateState(AdminAccess.ERROR, e.toAppError().message)
                }
        }
    }
}
