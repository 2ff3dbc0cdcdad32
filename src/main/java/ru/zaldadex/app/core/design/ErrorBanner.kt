/*
 * Shows an error message in a full-width surface with the error container colours. Optional retry
 * and close actions sit to the right of the text, each shown only when its callback is passed.
 */
package ru.zaldadex.app.core.design

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

/** Сообщение об ошибке; «Повторить» и крестик показываются, только если переданы их действия. */
@Composable
fun ErrorBanner(
    message: String,
    modifier: Modifier = Modifier,
    onDismiss: (() -> Unit)? = null,
    onRetry: (() -> Unit)? = null,
) {
    Surface(
        modifier = modifier.fillMaxWidth(),
        shape = RoundedCornerShape(Dimens.radiusControl),
        color = MaterialTheme.colorScheme.errorContainer,
        contentColor = MaterialTheme.colorScheme.onErrorContainer,
    ) {
        // Only start padding is set on the row: the text pads itself vertically, and the trailing
        // buttons sit against the end edge.
        Row(Modifier.padding(start = Dimens.gap), verticalAlignment = Alignment.CenterVertically) {
            // weight(1f) gives the message the width left after the buttons, so a long message
            // wraps instead of pushing them out of the row.
            Text(
                message,
                modifier = Modifier.weight(1f).padding(vertical = Dimens.gap),
                style = MaterialTheme.typography.bodyMedium,
            )
            // When both actions are present, retry comes before the close icon.
            if (onRetry != null) TextButton(onClick = onRetry) { Text("Повторить") }
            if (onDismiss != null) {
                IconButton(onClick = onDismiss) { Icon(Icons.Default.Close, contentDescription = "Закрыть") }
            }
        }
    }
}
