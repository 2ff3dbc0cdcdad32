/*
 * Renders a route from origin to destination in one of two layouts: a single shortened line, or
 * two stops stacked vertically. The stacked layout can add walk and ride notes and coloured dots.
 * RouteLine picks the layout and hands each stop and note to the private RouteStop and RouteNote
 * helpers.
 */
package ru.zaldadex.app.core.design

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

/**
 * Маршрут «откуда → куда». compact — одна строка; иначе остановки друг под другом: над посадкой
 * путь пешком (dashedWalk рисует его пунктиром), между остановками время в пути.
 */
@Composable
fun RouteLine(
    origin: String,
    destination: String,
    walkLabel: String? = null,
    rideLabel: String? = null,
    dashedWalk: Boolean = false,
    showDots: Boolean = false,
    compact: Boolean = false,
) {
    // In compact mode walkLabel, rideLabel, dashedWalk and showDots are all ignored, and a long
    // route is cut with an ellipsis.
    if (compact) {
        Text("$origin → $destination", style = MaterialTheme.typography.bodyMedium, maxLines = 1, overflow = TextOverflow.Ellipsis)
        return
    }
    Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
        // A dashed walk differs only by a prefixed dashed-line character; the note's text style
        // stays the same.
        walkLabel?.let { RouteNote(if (dashedWalk) "┄ $it" else it) }
        // The origin dot uses the primary colour and the destination dot the outline colour. With
        // showDots off, both stops get null and draw no dot.
        RouteStop(origin, if (showDots) MaterialTheme.colorScheme.primary else null)
        rideLabel?.let { RouteNote(it) }
        RouteStop(destination, if (showDots) MaterialTheme.colorScheme.outline else null)
    }
}

@Composable
private fun RouteStop(name: String, dot: Color?) {
    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(Dimens.gapSmall)) {
        if (dot != null) Box(Modifier.size(8.dp).background(dot, CircleShape))
        Text(name, style = MaterialTheme.typography.bodyLarge, maxLines = 2, overflow = TextOverflow.Ellipsis)
    }
}

@Composable
private fun RouteNote(text: String) {
    Text(text, style = MaterialTheme.typography.labelMedium, color = MaterialTheme.colorScheme.onSurfaceVariant)
}
