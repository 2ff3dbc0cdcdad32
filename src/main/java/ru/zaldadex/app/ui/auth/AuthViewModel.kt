/*
 * Holds the whole sign-in screen in one state flow that the UI observes, and each input handler
 * writes an updated copy of it. Server addresses from the config store are copied into that state
 * for as long as the view model lives. Login, registration and password-reset requests run in the
 * view model's scope, set loading first, and share one failure handler that turns the error into a
 * message.
 */
package ru.zaldadex.app.ui.auth

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import ru.zaldadex.app.data.remote.ServerConfigStore
import ru.zaldadex.app.data.remote.TokenStore
import ru.zaldadex.app.data.remote.toAppError
import ru.zaldadex.app.data.repo.AuthRepository

class AuthViewModel(
    private val auth: AuthRepository,
    private val serverConfig: ServerConfigStore,
    private val tokens: TokenStore,
) : ViewModel() {

    private val _state = MutableStateFlow(AuthState())
    val state: StateFlow<AuthState> = _state.asStateFlow()

    init {
        viewModelScope.launch {
            // Combine emits only once both flows have produced a value, and then again on each
            // later change of either one.
            serverConfig.external.combine(serverConfig.internal) { ext, s -> ext to s }
                .collect { (ext, s) -> _state.update { it.copy(externalServer = ext, internalServer = s) } }
        }
    }

    fun openServerSettings() {
        _state.update { it.copy(serverSettingsOpen = true) }
    }

    fun closeServerSettings() {
        _state.update { it.copy(serverSettingsOpen = false) }
    }

    fun saveServers(external: String, internal: String) {
        viewModelScope.launch {
            serverConfig.setExternal(external)
            serverConfig.setInternal(internal)
            // Drop stored tokens after the servers change.
            tokens.clear()
            // The dialog closes only after both addresses are saved and the tokens are cleared,
            // because these calls run one after another in the same coroutine.
            _state.update { it.copy(serverSettingsOpen = false) }
        }
    }

    fun onFirstName(v: String) = _state.update { it.copy(firstName = v, error = null) }
    /**
     * Keeps only digits and '+', so "+7 (900) 12-34" becomes "+79001234".
     */
    fun onPhone(v: String) = _state.update { it.copy(phone = v.filter { c -> c.isDigit() || c == '+' }, error = null) }
    fun onPassword(v: String) = _state.update { it.copy(password = v.take(72), error = null) }
    fun onEmail(v: String) = _state.update { it.copy(email = v.trim().take(160), error = null) }

    fun openForgot() = _state.update {
        // Fills the reset address from the login email and sets forgotSent back to false, so an
        // earlier success is not shown again.
        it.copy(forgotOpen = true, forgotEmail = it.email, forgotSent = false, error = null)
    }

    fun closeForgot() = _state.update { it.copy(forgotOpen = false, forgotSent = false) }
    fun onForgotEmail(v: String) = _state.update { it.copy(forgotEmail = v.trim().take(160)) }

    fun requestReset() {
        val email = _state.value.forgotEmail
        // The only check is for an '@'. If it fails, only the error is set, and no request starts
        // and loading stays off.
        if (!email.contains('@')) {
            _state.update { it.copy(error = "Введите адрес почты") }
            return
        }
        _state.update { it.copy(loading = true, error = null) }
        viewModelScope.launch {
            auth.forgotPassword(email)
                .onSuccess { _state.update { it.copy(loading = false, forgotSent = true) } }
                .onFailure(::onAuthFailure)
        }
    }
    fun onConsent(v: Boolean) = _state.update { it.copy(consent = v) }
    fun clearPassword() = _state.update { it.copy(password = "", error = null) }

    fun login() {
        // The snapshot is read before the launch, so edits made while the request runs are not
        // sent.
        val s = _state.value
        _state.update { it.copy(loading = true, error = null) }
        viewModelScope.launch {
            auth.login(s.phone, s.password)
                .onSuccess { isNew -> _state.update { it.copy(loading = false, authorized = true, isNewUser = isNew) } }
                .onFailure(::onAuthFailure)
        }
    }

    fun register() {
        val s = _state.value
        _state.update { it.copy(loading = true, error = null) }
        viewModelScope.launch {
            auth.register(s.phone, s.password, s.email, s.firstName, consent = s.consent)
                .onSuccess { isNew -> _state.update { it.copy(loading = false, authorized = true, isNewUser = isNew) } }
                .onFailure(::onAuthFailure)
        }
    }

    private fun onAuthFailure(e: Throwable) {
        val err = e.toAppError()
        _state.update {
            it.copy(
                loading = false,
                error = err.message,
                serverSettingsOpen = err.isAllServersUnreachable || it.serverSettingsOpen,
            )
        }
    }
}
