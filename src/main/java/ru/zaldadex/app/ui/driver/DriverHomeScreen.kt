/*
 * Renders the driver's home screen from the state flow of a DriverHomeViewModel: a summary card
 * for today, an optional banner about pending requests, the driver's trip list and a closing note.
 * Data is only read here; reloading goes through vm.load(), which runs on every ON_RESUME through
 * a lifecycle observer and also from the error banner's retry action. Each list row is a MyTripDto
 * drawn by DriverTripCard, and tapping a row hands the trip id to onOpenTrip. The floating button
 * and the empty-state action both call onCreateTrip.
 */
package ru.zaldadex.app.ui.driver

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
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
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExtendedFloatingActionButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import ru.zaldadex.app.core.design.Dimens
import ru.zaldadex.app.core.design.EmptyState
import ru.zaldadex.app.core.design.ErrorBanner
import ru.zaldadex.app.core.design.LimitMeter
import ru.zaldadex.app.core.design.RouteLine
import ru.zaldadex.app.core.util.asDayTime
import ru.zaldadex.app.core.util.asMoney
import ru.zaldadex.app.core.util.plural
import ru.zaldadex.app.core.util.seats
import ru.zaldadex.app.core.util.statusLabel
import ru.zaldadex.app.data.remote.MyTripDto
import ru.zaldadex.app.di.appViewModel

/** «Водитель» — сводка дня и мои поездки. */
@Composable
fun DriverHomeScreen(
    onCreateTrip: () -> Unit,
    onOpenTrip: (String) -> Unit,
    vm: DriverHomeViewModel = appViewModel { _, app -> DriverHomeViewModel(app.trips) },
) {
    // collectAsStateWithLifecycle only collects while the lifecycle is at least STARTED, so the
    // state stops updating while the screen is in the background.
    val state by vm.state.collectAsStateWithLifecycle()
    val lifecycleOwner = LocalLifecycleOwner.current
    // Keyed on lifecycleOwner, so a new owner removes the old observer and registers a fresh one.
    // Adding an observer to a lifecycle that is already resumed replays the events up to RESUMED,
    // so the first composition also triggers a load.
    DisposableEffect(lifecycleOwner) {
        val observer = LifecycleEventObserver { _, event ->
            // Перезагрузка списка при каждом возврате на экран.
            if (event == Lifecycle.Event.ON_RESUME) vm.load()
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        // Removing the observer on dispose stops later ON_RESUME events from calling vm.load()
        // once this screen has left composition.
        onDispose { lifecycleOwner.lifecycle.removeObserver(observer) }
    }
    Scaffold(
        floatingActionButton = {
            ExtendedFloatingActionButton(
                onClick = onCreateTrip,
                containerColor = MaterialTheme.colorScheme.primaryContainer,
            ) { Text("Создать поездку") }
        },
    ) { padding ->
        Column(modifier = Modifier.fillMaxSize().padding(padding)) {
            // The error banner is drawn above both the spinner and the list, so a failed reload
            // keeps any trips that are already shown visible under it.
            state.error?.let {
                ErrorBanner(
                    it, Modifier.padding(Dimens.gutter),
                ) { vm.load() }
            }

            // The full-screen spinner appears only on a load with nothing to show yet. For
            // example, with three trips already loaded and loading true, the list stays on screen
            // and no spinner appears.
            if (state.loading && state.trips.isEmpty()) {
                Column(Modifier.fillMaxWidth().padding(48.dp), horizontalAlignment = Alignment.CenterHorizontally) {
                    CircularProgressIndicator()
                }
            } else {
                LazyColumn(
                    contentPadding = PaddingValues(Dimens.gutter),
                    verticalArrangement = Arrangement.spacedBy(Dimens.gap),
                ) {
                    // TodayCard is always the first item, even when the trip list is empty.
                    item { TodayCard(state) }
                    // The banner appears only for a positive pendingTotal. plural receives the
                    // count and the three noun forms and returns the word that follows the number.
                    if (state.pendingTotal > 0) {
                        item {
                            Surface(
                                shape = RoundedCornerShape(Dimens.radiusCard),
                                color = MaterialTheme.colorScheme.tertiaryContainer,
                            ) {
                                Text(
                                    "${state.pendingTotal} ${plural(state.pendingTotal, "заявка", "заявки", "заявок")} ждёт ответа — просмотрите в поездках",
                                    modifier = Modifier.padding(Dimens.gutter),
                                    color = MaterialTheme.colorScheme.onTertiaryContainer,
                                    style = MaterialTheme.typography.bodyMedium,
                                )
                            }
                        }
                    }
                    // An empty list shows EmptyState in place of the heading and the rows. Its
                    // action reuses onCreateTrip, the same callback as the floating button.
                    if (state.trips.isEmpty()) {
                        item {
                            EmptyState(
                                "Поездок пока нет",
                                "Создайте поездку — заявки от попутчиков и инвайты по воронке появятся здесь.",
                                "Создать поездку",
                                onCreateTrip,
                            )
                        }
                    } else {
                        item {
                            Text(
                                "Мои поездки",
                                modifier = Modifier.padding(top = Dimens.gapSmall, bottom = 2.dp),
                                color = MaterialTheme.colorScheme.onSurfaceVariant,
                                style = MaterialTheme.typography.titleMedium,
                            )
                        }
                        // Trip ids serve as item keys, so rows keep their identity when a reload
                        // reorders them. LazyColumn requires these keys to be unique, which means
                        // two trips with the same id in one list would fail.
                        items(state.trips, key = { it.id }) { t ->
                            DriverTripCard(t) { onOpenTrip(t.id) }
                        }
                    }
                    // The note about document checks is added after both branches, so it is always
                    // the last item.
                    item {
                        Text(
                            "Проверка документов проходит автоматически при регистрации (алгоритм «Проверка»).",
                            modifier = Modifier.padding(top = Dimens.gapSmall),
                            color = MaterialTheme.colorScheme.outline,
                            style = MaterialTheme.typography.labelMedium,
                        )
                    }
                }
            }
        }
    }
}

/** Карточка «Сегодня»: компенсация, расходы и суточный лимит поездок. */
@Composable
private fun TodayCard(state: DriverHomeState) {
    Surface(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(Dimens.radiusCard),
        color = MaterialTheme.colorScheme.surfaceContainerLowest,
        border = BorderStroke(1.dp, MaterialTheme.colorScheme.outlineVariant),
    ) {
        Column(Modifier.padding(Dimens.gutter)) {
            Text(
                "Сегодня",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.labelMedium,
            )
            Spacer(Modifier.height(6.dp))
            // Bottom alignment, together with the 4.dp bottom padding on the smaller text, sets
            // the "из … расходов" line low beside the large compensation amount.
            Row(verticalAlignment = Alignment.Bottom) {
                Text(
                    asMoney(state.compensationToday),
                    color = MaterialTheme.colorScheme.primary,
                    style = MaterialTheme.typography.displaySmall,
                )
                Spacer(Modifier.width(Dimens.gapSmall))
                Text(
                    "из ${asMoney(state.costToday)} расходов",
                    modifier = Modifier.padding(bottom = 4.dp),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodyMedium,
                )
            }
            Text(
                "Компенсировали попутчики. Остальное — ваша доля.",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall,
            )
            Spacer(Modifier.height(Dimens.gutter))
            // LimitMeter is given the trips made today and the daily limit as used and total
            // values.
            LimitMeter(state.tripsToday, state.dailyLimit, "Поездок сегодня")
            // The warning shows once the count reaches the limit. With dailyLimit 2 and tripsToday
            // 2 it appears; with dailyLimit 0 it appears even when no trips were made today.
            if (state.tripsToday >= state.dailyLimit) {
                Spacer(Modifier.height(6.dp))
                Text(
                    "Суточный лимит исчерпан. Новую поездку можно опубликовать завтра — это ограничение совместных поездок, а не сбой.",
                    color = MaterialTheme.colorScheme.error,
                    style = MaterialTheme.typography.bodySmall,
                )
            }
        }
    }
}

/** Карточка поездки водителя: дата-время · статус, маршрут, места, компенсация. */
@Composable
private fun DriverTripCard(trip: MyTripDto, onClick: () -> Unit) {
    // Passing onClick to Surface makes the whole card a single click target that opens the trip.
    Surface(
        onClick = onClick,
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(Dimens.radiusCard),
        color = MaterialTheme.colorScheme.surfaceContainerLowest,
        border = BorderStroke(1.dp, MaterialTheme.colorScheme.outlineVariant),
    ) {
        Column(Modifier.padding(Dimens.gutter)) {
            // SpaceBetween places the departure time at the left edge and the status label at the
            // right edge of the same row.
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.Top,
            ) {
                Text(asDayTime(trip.departureAt), style = MaterialTheme.typography.titleMedium)
                Text(
                    statusLabel(trip.status),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.labelMedium,
                )
            }
            Spacer(Modifier.height(Dimens.gap))
            RouteLine(trip.origin, trip.destination, showDots = true)
            Spacer(Modifier.height(Dimens.gap))
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.Top,
            ) {
                // The occupied count is derived as seatsTotal minus seatsFree. For example, 4
                // total and 1 free gives seats(3) followed by "занято из 4".
                Text(
                    "${seats(trip.seatsTotal - trip.seatsFree)} занято из ${trip.seatsTotal}",
                    style = MaterialTheme.typography.bodyMedium,
                )
                // The amount shown is the per-seat cost share taken from the trip, not a total for
                // the whole trip.
                Text(
                    "${asMoney(trip.costSharePerSeat)} за место",
                    color = MaterialTheme.colorScheme.primary,
                    style = MaterialTheme.typography.bodyMedium,
                )
            }
            // The hint for a single trip appears only when that trip has pending requests. It uses
            // the same plural forms as the summary banner, which is driven by pendingTotal in the
            // state.
            if (trip.pendingRequests > 0) {
                Spacer(Modifier.height(Dimens.gapSmall))
                Text(
                    "${trip.pendingRequests} ${plural(trip.pendingRequests, "заявка", "заявки", "заявок")} ждёт вашего ответа",
                    color = MaterialTheme.colorScheme.tertiary,
                    style = MaterialTheme.typography.labelMedium,
                )
            }
        }
    }
}
