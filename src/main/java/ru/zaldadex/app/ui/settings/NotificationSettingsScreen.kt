/*
 * Renders a scrollable notification-settings screen driven by SettingsViewModel. The screen
 * observes the view model's state and asks it to load when entering composition. It shows four
 * switches whose checked values come from that state and whose changes go to the view model's
 * handlers. The same state decides whether an error banner and a saved confirmation appear.
 * ToggleRow draws one labelled switch inside a card.
 */
package ru.zaldadex.app.ui.settings

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.ArrowBack
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import ru.zaldadex.app.core.design.AppCard
import ru.zaldadex.app.core.design.Dimens
import ru.zaldadex.app.core.design.ErrorBanner
import ru.zaldadex.app.di.appViewModel

/** Настройки уведомлений — снимок [SettingsViewModel.state]. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun NotificationSettingsScreen(
    onBack: () -> Unit,
    vm: SettingsViewModel = appViewModel { _, app -> SettingsViewModel(app.settings) },
) {
    // Collection runs only while the lifecycle is at least STARTED. Each new state emitted by the
    // view model recomposes the screen with fresh flags.
    val state by vm.state.collectAsStateWithLifecycle()
    // The Unit key makes this run once per entry into composition, not on every recomposition. If
    // the screen leaves composition and returns, load is called again.
    LaunchedEffect(Unit) { vm.load() }
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Уведомления") },
                navigationIcon = {
                    IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Rounded.ArrowBack, "Назад") }
                },
            )
        },
    ) { pad ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(pad)
                .verticalScroll(rememberScrollState())
                .padding(Dimens.gutter),
            verticalArrangement = Arrangement.spacedBy(Dimens.gap),
        ) {
            // The banner appears only while error is non-null. Retry reuses the same load call
            // that runs on entry.
            state.error?.let { err ->
                ErrorBanner(message = err, onRetry = vm::load)
            }
            Text("Что присылать", style = MaterialTheme.typography.titleLarge)
            // The switch is controlled: it shows state.notifyMatches, so a tap changes the visual
            // only after the view model updates its state.
            ToggleRow(
                title = "Нашёлся водитель",
                description = "По вашей заявке появилась подходящая поездка. Главное уведомление " +
                    "сервиса — без него заявки бессмысленны.",
                checked = state.notifyMatches, onChange = vm::onNotifyMatches,
            )
            // Same controlled pattern as above, bound to the bookings flag and handler.
            ToggleRow(
                title = "Ответы на заявки",
                description = "Водитель подтвердил или отклонил бронирование.",
                checked = state.notifyBookings, onChange = vm::onNotifyBookings,
            )
            // Bound to the chat flag and its handler.
            ToggleRow(
                title = "Сообщения",
                description = "Новое сообщение в переписке по поездке.",
                checked = state.notifyChat, onChange = vm::onNotifyChat,
            )
            // Bound to the reminders flag and its handler.
            ToggleRow(
                title = "Напоминания",
                description = "За полчаса до выезда.",
                checked = state.notifyReminders, onChange = vm::onNotifyReminders,
            )
            // QuietHoursItem gets the view model and a State holder whose value
            // rememberUpdatedState keeps set to the latest state on each recomposition. The value
            // it returns is then called directly inside the card.
            AppCard { QuietHoursItem(vm, rememberUpdatedState(state))() }
            // A static note that does not depend on state.
            AppCard {
                Text(
                    "По умолчанию включены все. Вы можете отключить любой тип — настройка хранится в защищённом хранилище.",
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodySmall,
                )
            }
            // The confirmation shows only while state.saved is true and disappears once the view
            // model clears it.
            if (state.saved) {
                Text(
                    "Настройки сохранены.",
                    color = MaterialTheme.colorScheme.primary,
                    style = MaterialTheme.typography.bodyMedium,
                )
            }
            // Extra gutter-sized space at the end of the scrolling column, so the last card does
            // not sit flush against the bottom edge.
            Spacer(Modifier.height(Dimens.gutter))
        }
    }
}

/**
 * Stateless row: it holds no toggle state and forwards each switch change straight to onChange.
 */
@Composable
private fun ToggleRow(title: String, description: String, checked: Boolean, onChange: (Boolean) -> Unit) {
    AppCard {
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
            // The text column is capped at 80% of the row width, so a long description wraps
            // instead of pushing the switch off the row. SpaceBetween then places the switch at
            // the far end.
            Column(Modifier.fillMaxWidth(0.8f)) {
                Text(title, style = MaterialTheme.typography.titleMedium)
                Text(description, color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
            }
            Switch(checked = checked, onCheckedChange = onChange)
        }
    }
}
