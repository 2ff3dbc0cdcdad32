/*
 * Lays out the origin and destination stop slots, one above the other, inside gutter padding. Each
 * slot gets the chosen stop's name from the shared search state, or null when none is chosen, and
 * hands taps to its own pick callback.
 */
package ru.zaldadex.app.ui.search

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import ru.zaldadex.app.core.design.Dimens

private class SearchScreenFieldsContent(
    private val onPickFrom: () -> Unit,
    private val onPickTo: () -> Unit,
    private val state: State<SearchState>,
) {
        @Composable
        private fun Fields() {
            Column(Modifier.padding(Dimens.gutter)) {
                // Reading state.value here makes a new pickup or dropoff redraw both slots.
                StopSlot("Откуда", state.value.pickup?.name, "Выберите остановку", onPickFrom)
                Spacer(Modifier.height(Dimens.gapSmall))
                StopSlot("Куда", state.value.dropoff?.name, "Выберите остановку", onPickTo)
            }
        }
}
