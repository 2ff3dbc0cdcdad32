package ru.zaldadex.app.ui.nav

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import ru.zaldadex.app.data.repo.AppMode
import ru.zaldadex.app.data.repo.AppModeStore
import ru.zaldadex.app.data.repo.ProfileRepository

/** The role that actually takes effect: DRIVER only when the stored mode is DRIVER AND
 *  the user still has the driver role, otherwise PASSENGER. */
fun effectiveMode(modeStore: AppModeStore, profile: ProfileRepository): Flow<AppMode> =
    combine(modeStore.mode, profile.current) { chosen, me ->
        if (chosen == AppMode.DRIVER && me?.isDriver == true) AppMode.DRIVER else AppMode.PASSENGER
    }
