package ru.zaldadex.app.ui.nav

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import ru.zaldadex.app.data.remote.ChatSocket
import ru.zaldadex.app.data.repo.AppMode
import ru.zaldadex.app.data.repo.AppModeStore
import ru.zaldadex.app.data.repo.AuthRepository
import ru.zaldadex.app.data.repo.ProfileRepository

/**
 * Session state for the nav host: the auth flag, the driver flag and admin role from the cached
 * profile, and the effective app mode. While signed in it keeps the profile loaded and the chat
 * socket connected.
 */
class SessionViewModel(
    auth: AuthRepository,
    private val profile: ProfileRepository,
    private val chatSocket: ChatSocket,
    private val modeStore: AppModeStore,
) : ViewModel() {

    /**
     * Null means the auth state is not known yet, so the nav host can tell it apart from signed
     * out.
     */
    val isAuthorized: StateFlow<Boolean?> = auth.isAuthorized
        .stateIn(viewModelScope, SharingStarted.Eagerly, null)   // null until the first value arrives

    /** Whether this account can act as a driver, from the cached profile. */
    val isDriver: StateFlow<Boolean> = profile.current
        .map { it?.isDriver == true }
        .stateIn(viewModelScope, SharingStarted.Eagerly, false)

    /** Admin role from the cached profile, or null. */
    val adminRole: StateFlow<String?> = profile.current
        .map { it?.adminRole }
        .stateIn(viewModelScope, SharingStarted.Eagerly, null)

    /** Effective app mode; PASSENGER until the first value arrives. */
    val mode: StateFlow<AppMode> = effectiveMode(modeStore, profile)
        .stateIn(viewModelScope, SharingStarted.Eagerly, AppMode.PASSENGER)

    init {
        viewModelScope.launch {
            // This is a separate subscription from isAuthorized above. The branch runs on every
            // emission, so each repeated true calls me() and connect() again.
            auth.isAuthorized.collect { authorized ->
                if (authorized) {
                    profile.me()          // refresh the cached profile
                    chatSocket.connect()  // realtime chat for the signed-in session
                } else {
                    // Also runs on a first false emission, so disconnect() is called even when no
                    // connection was made.
                    profile.forget()
                    chatSocket.disconnect()
                }
            }
        }
    }
}

/** The role that actually takes effect: DRIVER only when the stored mode is DRIVER AND
 *  the user still has the driver role, otherwise PASSENGER. */
fun effectiveMode(modeStore: AppModeStore, profile: ProfileRepository): Flow<AppMode> =
    combine(modeStore.mode, profile.current) { chosen, me ->
        if (chosen == AppMode.DRIVER && me?.isDriver == true) AppMode.DRIVER else AppMode.PASSENGER
    }
