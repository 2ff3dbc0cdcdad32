/*
 * Holds the profile screen's state: the loaded account, loading and error, and the become-driver
 * and logout flags.
 */
package ru.zaldadex.app.ui.profile

import ru.zaldadex.app.data.remote.MeResponse

data class ProfileState(
    val me: MeResponse? = null,
    val loading: Boolean = false,
    val error: String? = null,
    val showBecomeDriver: Boolean = false,
    val becomingDriver: Boolean = false,
    val loggedOut: Boolean = false,
)
