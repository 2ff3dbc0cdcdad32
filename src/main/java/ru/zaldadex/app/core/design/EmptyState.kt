/*
 * Renders a centred placeholder column for an empty list: a title, an optional muted message and
 * an optional primary action button, spaced by Dimens.gapSmall.
 */
package ru.zaldadex.app.core.design

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign

/** Пустой список: заголовок, пояснение и, если есть, кнопка действия. */
@Composable
fun EmptyState(
    title: String,
    message: String? = null,
    actionLabel: String? = null,
    onAction: (() -> Unit)? = null,
    modifier: Modifier = Modifier,
) {
    Column(
        modifier = modifier.fillMaxWidth().padding(Dimens.block),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(Dimens.gapSmall),
    ) {
        Text(title, style = MaterialTheme.typography.titleMedium, textAlign = TextAlign.Center)
        if (message != null) {
            Text(
                message,
                style = MaterialTheme.typography.bodyMedium,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                textAlign = TextAlign.Center,
            )
        }
        // The button appears only when both the label and the callback are given; a label without
        // onAction, or a callback without a label, shows no button.
        if (actionLabel != null && onAction != null) {
            // This top padding adds to the column spacing, so the button sits further from the
            // text above than the text lines sit from each other.
            PrimaryButton(actionLabel, onAction, Modifier.padding(top = Dimens.gapSmall))
        }
    }
}
