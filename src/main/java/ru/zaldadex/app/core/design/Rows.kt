/*
 * Provides a two-column row: the label fills the remaining width on the left, and the value is
 * end-aligned on the right and can be emphasised. StatRow forwards all its arguments to
 * KeyValueRow, so both look the same.
 */
package ru.zaldadex.app.core.design

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

/** Строка «название — значение»; emphasize выделяет значение (итоги). */
@Composable
fun KeyValueRow(label: String, value: String, emphasize: Boolean = false) {
    Row(
        modifier = Modifier.fillMaxWidth().padding(vertical = 4.dp),
        horizontalArrangement = Arrangement.spacedBy(Dimens.gap),
        verticalAlignment = Alignment.Top,
    ) {
        // weight(1f) on the label lets a long label wrap while the value keeps its natural width;
        // Alignment.Top keeps the value level with the label's first line.
        Text(
            label,
            modifier = Modifier.weight(1f),
            style = MaterialTheme.typography.bodyMedium,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
        // When not emphasised, fontWeight is null, so the weight of the bodyMedium style applies
        // unchanged.
        Text(
            value,
            style = if (emphasize) MaterialTheme.typography.titleSmall else MaterialTheme.typography.bodyMedium,
            fontWeight = if (emphasize) FontWeight.SemiBold else null,
            textAlign = TextAlign.End,
        )
    }
}

/** Строка профиля; выглядит как KeyValueRow. */
@Composable
fun StatRow(label: String, value: String, emphasize: Boolean = false) = KeyValueRow(label, value, emphasize)
