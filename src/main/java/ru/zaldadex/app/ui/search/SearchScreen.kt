/*
 * Two Compose screens are driven by a SearchViewModel's state flow and hand navigation back
 * through lambda parameters. SearchScreen shows the chosen boarding and drop-off stops, starts a
 * search once both are set, and then shows one of four bodies: a prompt, a spinner, an empty
 * result that offers a request, or a list of TripCard items. CreateRequestScreen reads the route,
 * time, seat count and child-seat flag from the same state type and sends each edit back through
 * view model callbacks. Its titles and button texts switch between create and edit wording
 * depending on whether editingRequestId is set.
 */
package ru.zaldadex.app.ui.search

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
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import ru.zaldadex.app.core.design.AppCard
import ru.zaldadex.app.core.design.Dimens
import ru.zaldadex.app.core.design.EmptyState
import ru.zaldadex.app.core.design.ErrorBanner
import ru.zaldadex.app.core.design.PrimaryButton
import ru.zaldadex.app.core.design.RouteLine
import ru.zaldadex.app.core.design.SecondaryButton
import ru.zaldadex.app.core.util.asMoney
import ru.zaldadex.app.core.util.asRating
import ru.zaldadex.app.core.util.asTime
import ru.zaldadex.app.core.util.seats
import ru.zaldadex.app.core.util.walkMinutes
import ru.zaldadex.app.data.remote.TripSearchItem
import ru.zaldadex.app.di.appViewModel

/** Поиск поездок между выбранными остановками посадки и высадки. */
@Composable
fun SearchScreen(
    onPickFrom: () -> Unit,
    onPickTo: () -> Unit,
    onOpenTrip: (String) -> Unit,
    onCreateRequest: () -> Unit,
    vm: SearchViewModel = appViewModel { _, app -> SearchViewModel(app.search, app.stopSelection, app.requestEdit) },
) {
    // Each new state value recomposes the screen. Collection runs only while the lifecycle is at
    // least STARTED, so updates made in the background appear when the screen returns.
    val state by vm.state.collectAsStateWithLifecycle()

    // Перезапрос списка при смене «откуда» или «куда».
    LaunchedEffect(state.pickup?.id, state.dropoff?.id) {
        // The effect restarts whenever either stop id changes, including a change to or from null,
        // and the restart cancels the previous run. The guard holds the search back until both
        // stops are chosen, so picking only the first stop sends no query.
        if (state.pickup != null && state.dropoff != null) vm.search()
    }

    // The Scaffold's padding goes on the outer Column, so the fixed header and the body below it
    // both stay clear of the system bars.
    Scaffold { padding ->
        Column(Modifier.fillMaxSize().padding(padding)) {
            // Фиксированная шапка — два поля маршрута.
            Surface(Modifier.fillMaxWidth(), color = MaterialTheme.colorScheme.surfaceContainerLowest) {
                Column(
                    Modifier.padding(Dimens.gutter),
                    verticalArrangement = Arrangement.spacedBy(Dimens.gapSmall),
                ) {
                    // A null name makes StopSlot show the hint text in its muted colour instead of
                    // a value.
                    StopSlot("Откуда", state.pickup?.name, "Где вам удобно сесть", onPickFrom)
                    StopSlot("Куда", state.dropoff?.name, "Где выйти", onPickTo)
                }
            }
            // The banner sits between the header and the body, so it shows next to any of the four
            // bodies below; dismissing it calls clearError on the view model.
            if (state.error != null) {
                ErrorBanner(state.error!!, Modifier.padding(Dimens.gutter), onDismiss = vm::clearError)
            }

            // The branch order sets priority. Missing stops win over loading, and loading wins
            // over the result checks. For example, with both stops chosen, loading true and old
            // results still in state, only the spinner shows.
            if (state.pickup == null || state.dropoff == null) {
                // Шаг 1: ещё не выбран маршрут.
                EmptyState(
                    title = "Куда едем?",
                    message = "Выберите остановку, где вам удобно сесть, и остановку, где выйти. " +
                        "Поездки ищутся среди тех, кто уже едет мимо.",
                )
            } else if (state.loading) {
                // The spinner replaces the whole list area rather than overlaying it.
                Column(
                    Modifier.fillMaxWidth().padding(48.dp),
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) { CircularProgressIndicator() }
            } else if (state.results.isEmpty()) {
                // Шаг 2: поездок нет — сразу предлагаем «Оставить заявку».
                EmptyState(
                    title = "Пока никто не едет",
                    message = state.emptyMessage
                        ?: "По этому маршруту сейчас нет поездок. Оставьте заявку — пришлём уведомление, " +
                        "как только появится водитель.",
                    actionLabel = "Оставить заявку",
                    onAction = onCreateRequest,
                )
            } else {
                // Шаг 3: лента найденных поездок под шапкой.
                LazyColumn(
                    verticalArrangement = Arrangement.spacedBy(Dimens.gap),
                    contentPadding = PaddingValues(Dimens.gutter),
                ) {
                    // The first list item is a count header. For three results it reads "Найдено
                    // поездок: 3".
                    item {
                        Text(
                            "Найдено поездок: ${state.results.size}",
                            style = MaterialTheme.typography.labelMedium,
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                        )
                    }
                    // Keying by trip id keeps each card's identity when the list is reordered or
                    // refreshed. Ids must be unique within results, because LazyColumn rejects
                    // duplicate keys.
                    items(state.results, key = { it.id }) { trip ->
                        TripCard(trip, onClick = { onOpenTrip(trip.id) })
                    }
                    // This trailing spacer adds one more gutter after the last card, on top of the
                    // list's contentPadding.
                    item { Spacer(Modifier.height(Dimens.gutter)) }
                }
            }
        }
    }
}

/** Поле «откуда/куда» — короткая подпись сверху, значение или подсказка снизу. */
@Composable
internal fun StopSlot(
    label: String,
    value: String?,
    placeholder: String,
    onClick: () -> Unit,
) {
    // The same control radius shape is used for the click surface and its ripple clipping.
    val shape = RoundedCornerShape(Dimens.radiusControl)
    Surface(
        onClick = onClick,
        modifier = Modifier.fillMaxWidth(),
        shape = shape,
        color = MaterialTheme.colorScheme.surfaceContainerLow,
    ) {
        // maxLines = 1 on the value keeps long stop names from growing the header; the overflow is
        // clipped.
        Column(Modifier.padding(horizontal = Dimens.gap, vertical = 10.dp)) {
            Text(
                label,
                style = MaterialTheme.typography.labelSmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
            Text(
                text = value ?: placeholder,
                style = MaterialTheme.typography.titleMedium,
                color = if (value == null) MaterialTheme.colorScheme.outline
                else MaterialTheme.colorScheme.onSurface,
                maxLines = 1,
            )
        }
    }
}

/**
 * Lays out one found trip as a clickable card. The top row pairs the pickup time with the per-seat
 * price. Below come the route line, the driver and vehicle, and the free seats with optional
 * badges.
 */
@Composable
internal fun TripCard(trip: TripSearchItem, onClick: () -> Unit) {
    Surface(
        onClick = onClick,
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(Dimens.radiusCard),
        color = MaterialTheme.colorScheme.surfaceContainerLowest,
        border = BorderStroke(1.dp, MaterialTheme.colorScheme.outlineVariant),
    ) {
        Column(Modifier.padding(Dimens.gutter)) {
            Row(Modifier.fillMaxWidth(), Arrangement.SpaceBetween) {
                Column {
                    Text(trip.pickupAt.asTime(), style = MaterialTheme.typography.headlineSmall)
                    // departureWindowMin is shown as a plus-or-minus tolerance around the pickup
                    // time. For example, 10 gives "± 10 мин".
                    Text("± ${trip.departureWindowMin} мин",
                        style = MaterialTheme.typography.labelSmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant)
                }
                Column(horizontalAlignment = Alignment.End) {
                    Text(asMoney(trip.costSharePerSeat),
                        style = MaterialTheme.typography.headlineSmall,
                        color = MaterialTheme.colorScheme.primary)
                    Text("компенсация",
                        style = MaterialTheme.typography.labelSmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant)
                }
            }
            Spacer(Modifier.height(Dimens.gap))

            // The walking part uses walkToPickupM formatted by walkMinutes and is drawn dashed,
            // while the ride part shows rideMinutes as plain text.
            RouteLine(
                origin = trip.route.origin,
                destination = trip.route.destination,
                walkLabel = walkMinutes(trip.walkToPickupM),
                rideLabel = "${trip.rideMinutes} мин в пути",
                dashedWalk = true,
            )
            Spacer(Modifier.height(Dimens.gap))

            // Водитель и машина.
            Row(verticalAlignment = Alignment.CenterVertically) {
                // A null first name falls back to a generic "Водитель" label, so the row never
                // starts empty.
                Text(trip.driver.firstName ?: "Водитель", style = MaterialTheme.typography.bodyMedium)
                // Both the star and its spacer are skipped when rating is null, so no gap is left
                // behind.
                if (trip.driver.rating != null) {
                    Spacer(Modifier.width(6.dp))
                    Text("★ ${trip.driver.rating.asRating()}",
                        style = MaterialTheme.typography.bodyMedium,
                        color = MaterialTheme.colorScheme.tertiary)
                }
                Spacer(Modifier.width(Dimens.gapSmall))
                // listOfNotNull drops whichever of brand and model is null before joining. With
                // only a brand, the text is just the brand and has no trailing space. With both
                // null, the text is empty.
                Text(listOfNotNull(trip.vehicle.brand, trip.vehicle.model).joinToString(" "),
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    maxLines = 1)
            }
            Spacer(Modifier.height(Dimens.gapSmall))
            Row(verticalAlignment = Alignment.CenterVertically) {
                // The seat count goes through seats() for its wording, and "свободно" is appended
                // after it.
                Text("${seats(trip.seatsFree)} свободно", style = MaterialTheme.typography.labelMedium)
                // The two badges are checked independently, so a trip can show both, one or
                // neither, each with its own leading spacer.
                if (trip.instantBooking) {
                    Spacer(Modifier.width(Dimens.gapSmall))
                    Badge("Без подтверждения")
                }
                if (trip.alreadyBooked) {
                    Spacer(Modifier.width(Dimens.gapSmall))
                    Badge("Вы уже записаны")
                }
            }
        }
    }
}

/**
 * A small pill label drawn in the secondary container colours. TripCard uses it for the
 * instant-booking and already-booked marks.
 */
@Composable
private fun Badge(text: String) {
    Surface(shape = RoundedCornerShape(Dimens.radiusControl),
        color = MaterialTheme.colorScheme.secondaryContainer) {
        Text(text,
            modifier = Modifier.padding(horizontal = 8.dp, vertical = 3.dp),
            style = MaterialTheme.typography.labelSmall,
            color = MaterialTheme.colorScheme.onSecondaryContainer)
    }
}

/**
 * Заявка на поездку по выбранному маршруту. Экран служит и для изменения уже созданной
 * заявки: тогда заголовок, описание и кнопка — под «Изменить».
 */
@Composable
fun CreateRequestScreen(
    onDone: () -> Unit,
    onBack: () -> Unit,
    vm: SearchViewModel = appViewModel { _, app -> SearchViewModel(app.search, app.stopSelection, app.requestEdit) },
) {
    val state by vm.state.collectAsStateWithLifecycle()
    // A non-null editingRequestId switches the title, description, success text and submit label
    // to edit wording; the route card stays the same in both cases.
    val isEditing = state.editingRequestId != null

    Scaffold { padding ->
        Column(
            Modifier.fillMaxSize().padding(padding).padding(Dimens.gutter),
            verticalArrangement = Arrangement.spacedBy(Dimens.gap),
        ) {
            Text(
                if (isEditing) "Изменить заявку" else "Оставить заявку",
                style = MaterialTheme.typography.headlineMedium,
            )
            Text(
                if (isEditing)
                    "Маршрут заявки не меняется — можно поправить время, количество мест или отметить " +
                        "детское кресло."
                else
                    "Мы сообщим водителям, которые публикуют поездки по этому маршруту. Как только " +
                        "появится подходящая — пришлём уведомление."
                ,
                style = MaterialTheme.typography.bodyMedium,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )

            AppCard {
                Text("Маршрут",
                    style = MaterialTheme.typography.labelSmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant)
                Text(state.routeOrigin, style = MaterialTheme.typography.titleMedium)
                Text(state.routeDestination, style = MaterialTheme.typography.titleMedium)
            }
            AppCard {
                Text("Когда",
                    style = MaterialTheme.typography.labelSmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant)
                // The shown time comes from desiredAtIso, while the button works from
                // desiredInMinutes. Traced through the button: 90 gives 120, 240 gives 30, and 0
                // gives 30.
                Text(state.desiredAtIso.asTime(), style = MaterialTheme.typography.titleMedium)
                // Each tap moves the time 30 minutes later, up to 4 hours ahead, then back to 30 minutes.
                SecondaryButton(text = "Изменить время", onClick = { vm.onDesiredIn(state.desiredInMinutes % 240 + 30) })
            }
            AppCard {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text("Мест", modifier = Modifier.weight(1f), style = MaterialTheme.typography.titleMedium)
                    // The screen passes the current count minus or plus one with no bounds of its
                    // own. Any allowed range is left to onSeats.
                    SecondaryButton(text = "−", onClick = { vm.onSeats(state.seats - 1) })
                    // The count shown is whatever state.seats holds after onSeats has handled the
                    // last tap.
                    Text("${state.seats}",
                        modifier = Modifier.padding(horizontal = Dimens.gap),
                        style = MaterialTheme.typography.titleMedium)
                    SecondaryButton(text = "+", onClick = { vm.onSeats(state.seats + 1) })
                }
            }
            AppCard {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text("Детское кресло", modifier = Modifier.weight(1f), style = MaterialTheme.typography.titleMedium)
                    // The Switch passes its new checked value straight to onChildSeat. The screen
                    // does not flip it locally, so the toggle moves only when state changes.
                    Switch(checked = state.needsChildSeat, onCheckedChange = vm::onChildSeat)
                }
            }

            if (state.error != null) {
                // Unlike the search screen's banner, this one has no dismiss handler, so the error
                // stays until state clears it.
                ErrorBanner(state.error!!)
            }
            // Once requestCreated is true, the submit and back buttons are replaced by a
            // confirmation and a single button that calls onDone.
            if (state.requestCreated) {
                Text(
                    if (isEditing) "Заявка обновлена." else "Заявка сохранена.",
                    color = MaterialTheme.colorScheme.primary,
                    style = MaterialTheme.typography.titleMedium,
                )
                PrimaryButton(text = "Понятно", onClick = onDone, modifier = Modifier.fillMaxWidth())
            } else {
                // submitRequest takes no arguments, so whatever it sends has to come from the view
                // model's own state. The loading flag is passed to the button while the request is
                // in flight.
                PrimaryButton(
                    text = if (isEditing) "Сохранить" else "Оставить заявку",
                    onClick = vm::submitRequest,
                    modifier = Modifier.fillMaxWidth(),
                    loading = state.loading,
                )
                SecondaryButton(text = "Назад", onClick = onBack, modifier = Modifier.fillMaxWidth())
            }
        }
    }
}
