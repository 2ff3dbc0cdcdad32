/*
 * Draws a labelled usage bar that shows used against limit, both as text and as a linear progress
 * indicator; the bar takes the error colour once the limit is reached.
 */
package ru.zaldadex.app.core.design

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

/** Полоса «использовано из лимита»; на лимите и сверх него она красная и полная. */
@Composable
fun LimitMeter(used: Int, limit: Int, label: String) {
    // At or above the limit the bar is pinned to 1f, so 7 of 5 shows a full bar rather than a
    // fraction above one. With limit 0, any used of 0 or more counts as full, so no division by
    // zero happens in that case.
    val full = used >= limit
    Column(Modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(Dimens.gapSmall)) {
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
            Text(label, style = MaterialTheme.typography.bodyMedium)
            Text("$used / $limit", style = MaterialTheme.typography.bodyMedium)
        }
        LinearProgressIndicator(
            progress = { if (full) 1f else used.toFloat() / limit },
            modifier = Modifier.fillMaxWidth(),
            color = if (full) MaterialTheme.colorScheme.error else MaterialTheme.colorScheme.primary,
        )
    }
}
