/*
 * Root composable that hands the given AppContainer to AppNav and everything beneath it through
 * LocalAppContainer, so screens need no parameter.
 */
package ru.zaldadex.app

import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import ru.zaldadex.app.di.AppContainer
import ru.zaldadex.app.di.LocalAppContainer
import ru.zaldadex.app.ui.nav.AppNav

@Composable
fun AppRoot(container: AppContainer) {
    CompositionLocalProvider(LocalAppContainer provides container) {
        AppNav()
    }
}
