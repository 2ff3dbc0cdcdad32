/*
 * Holds an editable copy of the account's first name, last name and e-mail. load fills it from the
 * profile, and save sends it back. It can also delete the account and then log out. All results
 * and errors go into one EditProfileState flow, which the setters also change.
 */
package ru.zaldadex.app.ui.profile

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import ru.zaldadex.app.data.remote.toAppError
import ru.zaldadex.app.data.repo.AuthRepository
import ru.zaldadex.app.data.repo.ProfileRepository

/** Edits the name and e-mail of the signed-in account, and deletes the account. */
class EditProfileViewModel(
    private val profile: ProfileRepository,
    private val auth: AuthRepository,
) : ViewModel() {

    private val _state = MutableStateFlow(EditProfileState())
    val state: StateFlow<EditProfileState> = _state.asStateFlow()

    /**
     * Nothing here calls load on creation, so the caller must start it. A failure only sets error
     * and leaves the fields as they were.
     */
    fun load() {
        viewModelScope.launch {
            profile.me().fold(
                onSuccess = { me ->
                    _state.update {
                        // Missing names or e-mail become empty strings, so the fields never hold
                        // null. The phone is copied for display and is not part of what save
                        // sends.
                        it.copy(
                            firstName = me.firstName.orEmpty(),
                            lastName = me.lastName.orEmpty(),
                            email = me.email.orEmpty(),
                            phone = me.phone,
                        )
                    }
                },
                onFailure = { e -> _state.update { it.copy(error = e.toAppError().message) } },
            )
        }
    }

    /**
     * Every edit clears the last error, so a message from an earlier save disappears once the user
     * types.
     */
    fun setFirstName(v: String) = _state.update { it.copy(firstName = v, error = null) }
    fun setLastName(v: String) = _state.update { it.copy(lastName = v, error = null) }
    fun setEmail(v: String) = _state.update { it.copy(email = v, error = null) }

    fun save() {
        // The snapshot is taken before the coroutine starts, so edits made while saving are not
        // part of this request.
        val s = _state.value
        _state.update { it.copy(saving = true, error = null) }
        viewModelScope.launch {
            // Names are trimmed and sent even when empty, but a blank e-mail is sent as null; for
            // example, "  " becomes null, while " a@b " becomes "a@b".
            profile.update(s.firstName.trim(), s.lastName.trim(), s.email.trim().ifBlank { null }).fold(
                onSuccess = { _state.update { it.copy(saving = false, saved = true) } },
                onFailure = { e -> _state.update { it.copy(saving = false, error = e.toAppError().message) } },
            )
        }
    }

    /** Deletes the account, then signs out, so the app returns to the login screen. */
    fun deleteAccount() {
        // logout runs only after the deletion succeeds. On failure only the error is set and
        // logout is not called.
        viewModelScope.launch {
            profile.deleteAccount().fold(
                onSuccess = { auth.logout() },
                onFailure = { e -> _state.update { it.copy(error = e.toAppError().message) } },
            )
        }
    }
}
