/*
 * Renders a stop picker that shows either text-search results or nearby stops from
 * StopPickerViewModel's state, and reports the tapped stop through onPicked. Typed text goes to
 * the view model's onQuery, and the locator's callbacks pass either a location to loadNearby or a
 * refusal to onLocationDenied. The screen's branches are driven only by the state's query,
 * loading, error, locationDenied and stops fields. A location request is made on open through
 * ifGranted, and again on demand through the empty-state action. Each stop is drawn by StopRow,
 * which builds a one-line subtitle and an optional distance column, and kindLabel maps the kind
 * code to a display label.
 */
package ru.zaldadex.app.ui.stops

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.LocationOn
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.runtime.LaunchedEffect
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import ru.zaldadex.app.core.design.Dimens
import ru.zaldadex.app.core.design.EmptyState
import ru.zaldadex.app.core.design.ErrorBanner
import ru.zaldadex.app.core.util.asDistance
import ru.zaldadex.app.core.util.walkMinutes
import ru.zaldadex.app.data.remote.StopDto
import ru.zaldadex.app.di.appViewModel

/** Pick a stop: text search or nearby stops. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun StopPickerScreen(
    title: String,
    onPicked: (StopDto) -> Unit,
    onBack: () -> Unit,
    vm: StopPickerViewModel = appViewModel { _, app -> StopPickerViewModel(app.stops) },
) {
    // collectAsStateWithLifecycle collects only while the lifecycle is at least STARTED, so a
    // backgrounded screen does not keep consuming state updates.
    val state by vm.state.collectAsStateWithLifecycle()
    // Both callbacks lead only into the view model, so the screen reacts to location results only
    // through the state it reads back.
    val locator = rememberLocator(onLocation = { vm.loadNearby(it) }, onDenied = { vm.onLocationDenied() })

    // Try to load nearby stops automatically on open (silently — only if permission already granted).
    LaunchedEffect(Unit) { locator.ifGranted() }

    Scaffold(topBar = {
        TopAppBar(title = { Text(title) }, navigationIcon = {
            IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Filled.ArrowBack, "Назад") }
        })
    }) { p ->
        Column(Modifier.fillMaxSize().padding(p), horizontalAlignment = Alignment.Start) {
            OutlinedTextField(
                value = state.query,
                onValueChange = vm::onQuery,
                label = { Text("Остановка или станция метро") },
                singleLine = true,
                shape = RoundedCornerShape(Dimens.radiusControl),
                modifier = Modifier.fillMaxWidth().padding(Dimens.gutter),
            )
            // The retry passes locator.last(), so the retry gets whatever location the locator
            // last reported rather than waiting for a new fix.
            state.error?.let { ErrorBanner(it, Modifier.padding(horizontal = Dimens.gutter), onRetry = { vm.retry(locator.last()) }) }

            // Permission-denied hint (only while the query is empty).
            if (state.locationDenied && state.query.isBlank()) {
                Surface(
                    modifier = Modifier.fillMaxWidth().padding(horizontal = Dimens.gutter),
                    shape = RoundedCornerShape(Dimens.radiusControl),
                    color = MaterialTheme.colorScheme.secondaryContainer,
                ) {
                    Text(
                        "Доступ к местоположению запрещён — найдите остановку по названию.",
                        style = MaterialTheme.typography.bodySmall,
                        modifier = Modifier.padding(Dimens.gap),
                    )
                }
                Spacer(Modifier.height(Dimens.gapSmall))
            }

            when {
                // Branch order matters. A load in progress hides both empty states, even when
                // stops is empty.
                state.loading -> Column(Modifier.fillMaxWidth().padding(48.dp), horizontalAlignment = Alignment.CenterHorizontally) {
                    CircularProgressIndicator()
                }
                // A query needs at least two characters before an empty result counts as "not
                // found". For example, "М" with no stops falls through to the start prompt, while
                // "Мо" with no stops lands here.
                state.stops.isEmpty() && state.query.length >= 2 -> EmptyState(
                    title = "Такой остановки нет",
                    message = "Проверьте название. Если остановки действительно нет в справочнике, напишите в поддержку — добавим.",
                )
                // The action label is null when location was denied, so the prompt does not offer
                // "Показать рядом" after a refusal.
                state.stops.isEmpty() -> EmptyState(
                    title = "Начните с названия",
                    message = "Введите название остановки или станции метро, либо разрешите доступ к местоположению, чтобы увидеть ближайшие.",
                    actionLabel = if (state.locationDenied) null else "Показать рядом",
                    onAction = { locator.request() },
                )
                else -> LazyColumn {
                    // The header shows only for a blank query where at least one stop has a
                    // distance. Search results under a typed query never get it, even when they
                    // carry distances.
                    if (state.query.isBlank() && state.stops.any { it.distanceM != null }) {
                        item {
                            Text(
                                "рядом с вами",
                                style = MaterialTheme.typography.labelMedium,
                                color = MaterialTheme.colorScheme.primary,
                                modifier = Modifier.padding(start = Dimens.gutter, top = Dimens.block, bottom = 4.dp),
                            )
                        }
                    }
                    // Keys come from stop ids, which lets rows keep their identity across list
                    // updates. LazyColumn requires these keys to be unique, so duplicate ids in
                    // stops would fail at layout.
                    items(state.stops, key = { it.id }) { s ->
                        StopRow(s) { onPicked(s) }
                    }
                }
            }
        }
    }
}

@Composable
private fun StopRow(stop: StopDto, onClick: () -> Unit) {
    // The Surface's onClick makes the whole row the tap target.
    Surface(onClick = onClick, color = MaterialTheme.colorScheme.surface) {
        Row(
            modifier = Modifier.fillMaxWidth().padding(horizontal = Dimens.gutter, vertical = Dimens.gap),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Icon(
                Icons.Default.LocationOn, null,
                tint = MaterialTheme.colorScheme.primary,
            )
            Spacer(Modifier.width(10.dp))
            // weight(1f) gives the name column all the width left over, which keeps the distance
            // column pinned to the end of the row.
            Column(Modifier.weight(1f)) {
                Text(stop.name, style = MaterialTheme.typography.titleMedium, maxLines = 1)
                // Parts are joined with " · ", and empty or null parts are skipped. For kind
                // "bus", lines [A, B, C, D] and addressHint "ул. Ленина", the result is "Автобус ·
                // A, B, C · ул. Ленина": the fourth line is dropped, and maxLines = 1 clips
                // anything longer.
                val details = buildList {
                    add(kindLabel(stop.kind))
                    if (stop.lines.isNotEmpty()) add(stop.lines.take(3).joinToString(", "))
                    stop.addressHint?.let { add(it) }
                }.joinToString(" · ")
                Text(
                    details,
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    maxLines = 1,
                )
            }
            // The distance and walking-time column appears only when distanceM is non-null. Both
            // texts come from the same metre value d.
            stop.distanceM?.let { d ->
                Spacer(Modifier.width(Dimens.gapSmall))
                Column(horizontalAlignment = Alignment.End) {
                    Text(d.asDistance(), style = MaterialTheme.typography.labelMedium)
                    Text(
                        walkMinutes(d),
                        style = MaterialTheme.typography.labelSmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                }
            }
        }
    }
}

/**
 * Any kind not listed here, including an empty string, falls back to the generic "Остановка".
 */
private fun kindLabel(kind: String) = when (kind) {
    "metro" -> "Метро"
    "bus" -> "Автобус"
    "trolleybus" -> "Троллейбус"
    "tram" -> "Трамвай"
    "mcd" -> "МЦД"
    "rail" -> "Электричка"
    else -> "Остановка"
}
