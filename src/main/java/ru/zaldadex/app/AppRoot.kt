package ru.zaldadex.app

import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import ru.zaldadex.app.di.AppContainer
import ru.zaldadex.app.di.LocalAppContainer

@Composable
fun AppRoot(container: AppContainer) {
    // Composables nested here read the container from LocalAppContainer, not from parameters.
    CompositionLocalProvider(LocalAppContainer provides container) {
    }
}
