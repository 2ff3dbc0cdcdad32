/*
 * Keeps the profile screen's state in one MutableStateFlow, exposed read-only, and derives the
 * effective app mode from the mode store and the profile, starting eagerly. load fetches the
 * current user. selectMode, becomeDriver and logout act through the repositories and the mode
 * store in viewModelScope coroutines. Picking driver mode without the driver role opens the
 * become-driver prompt instead, and becomeDriver grants the role before switching to driver mode.
 */
package ru.zaldadex.app.ui.profile

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import ru.zaldadex.app.data.remote.toAppError
import ru.zaldadex.app.data.repo.AppMode
import ru.zaldadex.app.data.repo.AppModeStore
import ru.zaldadex.app.data.repo.AuthRepository
import ru.zaldadex.app.data.repo.ProfileRepository
import ru.zaldadex.app.ui.nav.effectiveMode

class ProfileViewModel(
  private val profile: ProfileRepository,
  private val auth: AuthRepository,
  private val modeStore: AppModeStore,
) : ViewModel() {

  private val _state = MutableStateFlow(ProfileState())
  val state: StateFlow<ProfileState> = _state.asStateFlow()

  /** Эффективный режим приложения с учётом профиля; до первого значения — PASSENGER. */
  val mode: StateFlow<AppMode> = effectiveMode(modeStore, profile)
    .stateIn(viewModelScope, SharingStarted.Eagerly, AppMode.PASSENGER)

  fun load() {
    // Clears any earlier error before fetching. On failure only loading and error change, so a
    // previously loaded me stays shown.
    _state.update { it.copy(loading = true, error = null) }
    viewModelScope.launch {
      profile.me()
        .onSuccess { me -> _state.update { it.copy(loading = false, me = me) } }
        .onFailure { e -> _state.update { it.copy(loading = false, error = e.toAppError().message) } }
    }
  }

  /** Выбор режима: водительский без роли водителя — показываем попап «стать водителем». */
  fun selectMode(mode: AppMode) {
    // A null me (not loaded yet, or the load failed) counts as not a driver, so driver mode is
    // refused until a profile with the role is present.
    if (mode == AppMode.DRIVER && _state.value.me?.isDriver != true) {
      _state.update { it.copy(showBecomeDriver = true) }
      return
    }
    viewModelScope.launch { modeStore.set(mode) }
  }

  fun dismissError() {
    _state.update { it.copy(error = null) }
  }

  /** Закрыть попап «стать водителем». */
  fun dismissBecomeDriver() {
    _state.update { it.copy(showBecomeDriver = false) }
  }

  /**
   * Стать водителем: назначаем роль, затем переключаем режим на
   * водительский. Пока запрос в полёте — [ProfileState.becomingDriver], чтобы не дёргать дважды.
   */
  fun becomeDriver() {
    // Blocks a repeat tap while the request runs. The flag is set synchronously before launch, so
    // two calls on the main thread can't both pass.
    if (_state.value.becomingDriver) return
    _state.update { it.copy(becomingDriver = true, error = null, showBecomeDriver = false) }
    viewModelScope.launch {
      profile.becomeDriver()
        .onSuccess { me ->
          _state.update { it.copy(becomingDriver = false, me = me) }
          // Switches the mode only after me holds the driver role, so a later selectMode check
          // agrees with it.
          modeStore.set(AppMode.DRIVER)
        }
        .onFailure { e ->
          _state.update { it.copy(becomingDriver = false, error = e.toAppError().message) }
        }
    }
  }

  fun logout() {
    viewModelScope.launch {
      auth.logout()
      // Set only if auth.logout completes without throwing. Its return value is never inspected.
      _state.update { it.copy(loggedOut = true) }
    }
  }
}
