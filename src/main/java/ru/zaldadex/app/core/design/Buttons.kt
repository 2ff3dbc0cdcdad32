/*
 * Defines the two standard action buttons. Both are at least Dimens.touchTarget tall and use the
 * control corner radius; only the primary one can show a loading spinner.
 */
package ru.zaldadex.app.core.design

import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/** Главное действие экрана. Пока loading, вместо текста крутится индикатор и кнопка не нажимается. */
@Composable
fun PrimaryButton(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    loading: Boolean = false,
) {
    Button(
        onClick = onClick,
        modifier = modifier.heightIn(min = Dimens.touchTarget),
        enabled = enabled && !loading,
        shape = RoundedCornerShape(Dimens.radiusControl),
    ) {
        if (loading) {
            // The spinner uses LocalContentColor, the colour the Button gives its content, so it
            // matches the text it replaces. It is drawn 20dp with a 2dp stroke.
            CircularProgressIndicator(Modifier.size(20.dp), color = LocalContentColor.current, strokeWidth = 2.dp)
        } else {
            Text(text)
        }
    }
}

/** Второстепенное действие: кнопка с контуром. */
@Composable
fun SecondaryButton(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
) {
    OutlinedButton(
        onClick = onClick,
        modifier = modifier.heightIn(min = Dimens.touchTarget),
        enabled = enabled,
        shape = RoundedCornerShape(Dimens.radiusControl),
    ) {
        Text(text)
    }
}
