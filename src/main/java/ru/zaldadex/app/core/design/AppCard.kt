/*
 * Provides a full-width card with rounded corners, the design's inner padding and a low surface
 * colour. It is clickable or static depending on whether a click action is given.
 */
package ru.zaldadex.app.core.design

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

/** Карточка на всю ширину; с onClick она нажимается целиком. */
@Composable
fun AppCard(
    modifier: Modifier = Modifier,
    onClick: (() -> Unit)? = null,
    content: @Composable ColumnScope.() -> Unit,
) {
    val shape = RoundedCornerShape(Dimens.radiusCard)
    val colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surfaceContainerLow)
    // Wraps the caller's content in a padded Column, so both Card overloads below share the same
    // inner layout.
    val body: @Composable ColumnScope.() -> Unit = { Column(Modifier.padding(Dimens.gutter), content = content) }
    // Material3 Card has separate clickable and static overloads; with a null onClick the static
    // one is used, so the card gets no click handling.
    if (onClick != null) {
        Card(onClick, modifier.fillMaxWidth(), shape = shape, colors = colors, content = body)
    } else {
        Card(modifier.fillMaxWidth(), shape = shape, colors = colors, content = body)
    }
}
