/*
 * Draws a quiet-hours settings row with a title, a status line and a switch, all driven by the
 * shared SettingsState flag quietEnabled. Flipping the switch only forwards the new value to
 * SettingsViewModel, so the row redraws once the view model updates that state.
 */
package ru.zaldadex.app.ui.settings

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

/**
 * Reads state.value on each composition, so invoking the instance recomposes whenever the view
 * model publishes new settings.
 */
internal class QuietHoursItem(private val vm: SettingsViewModel, private val state: State<SettingsState>) {
    @Composable
    operator fun invoke() {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Takes 80% of the row width, leaving the rest for the switch.
            Column(
                modifier = Modifier.fillMaxWidth(0.8f),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                Text(text = "Тихие часы", style = MaterialTheme.typography.titleMedium)
                // Picks one of two fixed subtitles from the same quietEnabled flag that drives the
                // switch.
                Text(
                    text = if (state.value.quietEnabled) "С 22:00 до 08:00 уведомления не приходят" else "Уведомления приходят в любое время",
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodySmall
                )
            }
            // remember keyed on vm keeps one handler across recompositions and builds a new one
            // only for a different view model.
            Switch(
                checked = state.value.quietEnabled,
                onCheckedChange = remember(vm) { QuietHoursToggle(vm) }
            )
        }
    }
}

/** The quiet-hours switch handler: saves the new value through the view model. */
internal fun QuietHoursToggle(vm: SettingsViewModel): (Boolean) -> Unit = { vm.onQuietHours(it) }
