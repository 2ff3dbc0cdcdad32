/*
 * Keeps the admin user-search screen in one StateFlow and turns UI calls into repository requests.
 * onQuery only stores the text; search later reads it from the current state and sets either
 * results or error, clearing loading in both cases. block and unblock set actingOn, call the
 * repository, and on success call search again so the list shows the new status.
 */
package ru.zaldadex.app.ui.admin

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import ru.zaldadex.app.data.remote.AdminUserDto
import ru.zaldadex.app.data.remote.toAppError
import ru.zaldadex.app.data.repo.AdminRepository

class AdminUsersViewModel(private val admin: AdminRepository) : ViewModel() {
    private val _state = MutableStateFlow(AdminUsersState())
    val state: StateFlow<AdminUsersState> = _state.asStateFlow()

    fun onQuery(q: String) = _state.update { it.copy(query = q) }

    /** Opens the card of [user] with its block/unblock actions; null closes it. */
    fun showDetail(user: AdminUserDto?) = _state.update { it.copy(detail = user) }

    /**
     * Clears any earlier error and sets loading, but keeps the old results visible until the new
     * list arrives.
     */
    fun search() {
        _state.update { it.copy(loading = true, error = null) }
        viewModelScope.launch {
            admin.users(_state.value.query).onSuccess { list ->
                _state.update { it.copy(loading = false, results = list) }
            }.onFailure { e ->
                _state.update { it.copy(loading = false, error = e.toAppError().message) }
            }
        }
    }

    /**
     * actingOn marks the row as in progress. On failure it is cleared along with the error. On
     * success it is cleared and the list is reloaded through search().
     */
    fun block(userId: String, reason: String) {
        // actingOn holds a single id, so starting a second action replaces the first row's mark,
        // and whichever finishes first clears it.
        _state.update { it.copy(actingOn = userId) }
        viewModelScope.launch {
            admin.blockUser(userId, reason)
                .onSuccess { _state.update { it.copy(actingOn = null) }; search() }
                .onFailure { e -> _state.update { it.copy(error = e.toAppError().message, actingOn = null) } }
        }
    }

    /**
     * Same flow as block, with no reason sent.
     */
    fun unblock(userId: String) {
        _state.update { it.copy(actingOn = userId) }
        viewModelScope.launch {
            admin.unblockUser(userId)
                .onSuccess { _state.update { it.copy(actingOn = null) }; search() }
                .onFailure { e -> _state.update { it.copy(error = e.toAppError().message, actingOn = null) } }
        }
    }
}
