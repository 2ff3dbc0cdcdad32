/*
 * Shows a child-seat toggle row: a title and hint on the left and a switch on the right. The
 * switch's position comes from the shared search state, and each toggle is handed to the view
 * model.
 */
package ru.zaldadex.app.ui.search

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

private class CreateRequestChildSeatContent(
    private val model: SearchViewModel,
    private val state: State<SearchState>,
) {
        @Composable
        private fun ChildSeatRow() {
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
                // The weight takes all width the switch leaves, so long text wraps rather than
                // pushing the switch off the edge.
                Column(Modifier.weight(1f)) {
                    Text("Детское кресло", style = MaterialTheme.typography.titleMedium)
                    Text("Покажем только водителям, у которых оно есть.", style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
                }
                // The switch only shows what state.value holds, so a flip appears once onChildSeat
                // updates needsChildSeat in the state.
                Switch(checked = state.value.needsChildSeat, onCheckedChange = model::onChildSeat)
            }
        }
}
