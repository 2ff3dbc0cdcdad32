/*
 * Shows the user's ride requests and bookings in one scrollable list, driven by state from
 * MyRidesViewModel. The screen asks the view model to reload whenever its lifecycle reaches
 * ON_RESUME. It puts an error banner and an optional share-link panel above the list, and shows
 * the empty state only when both lists are empty and nothing is loading. Card buttons either call
 * view-model actions (cancel, share, SOS, start editing) or call the navigation lambdas passed in
 * by the caller. BookingCard and RequestCard pick which actions to show by comparing status
 * strings.
 */
package ru.zaldadex.app.ui.rides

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
import ru.zaldadex.app.core.design.PrimaryButton
import ru.zaldadex.app.core.design.RouteLine
import ru.zaldadex.app.core.design.SecondaryButton
import ru.zaldadex.app.core.util.asCountdown
import ru.zaldadex.app.core.util.asDayTime
import ru.zaldadex.app.core.util.asMoney
import ru.zaldadex.app.core.util.seats
import ru.zaldadex.app.core.util.statusLabel
import ru.zaldadex.app.data.remote.MyBookingDto
import ru.zaldadex.app.data.remote.RideRequestDto
import ru.zaldadex.app.di.appViewModel
import ru.zaldadex.app.ui.stops.rememberLocator

// ─── Экран ────────────────────────────────────────────────────────────────────

@Composable
fun MyRidesScreen(
    onOpenChat: (bookingId: String) -> Unit,
    onOpenTrip: (tripId: String) -> Unit,
    onReview: (bookingId: String) -> Unit,
    onFindRide: () -> Unit,
    onEditRequest: () -> Unit,
    vm: MyRidesViewModel = appViewModel { _, app -> MyRidesViewModel(app.bookings, app.safety, app.search, app.requestEdit) },
) {
    // collectAsStateWithLifecycle only collects while the lifecycle is at least STARTED, so state
    // changes made while the screen is in the background reach the UI when it returns.
    val state by vm.state.collectAsStateWithLifecycle()
    val lifecycleOwner = LocalLifecycleOwner.current
    // The locator's callbacks do nothing, so the screen never reacts to what it reports; it is
    // read only through locator.last() when SOS is pressed.
    val locator = rememberLocator(onLocation = {}, onDenied = {})

    // При возврате на экран (ON_RESUME) перезагружаем список.
    DisposableEffect(lifecycleOwner) {
        // A newly added observer receives the catch-up events up to the current state, so
        // ON_RESUME fires when the screen first becomes resumed and again on every return, and
        // each time vm.load() runs.
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_RESUME) vm.load()
        }
        // The effect is keyed on lifecycleOwner, so a new owner disposes the old observer and
        // registers a fresh one.
        lifecycleOwner.lifecycle.addObserver(observer)
        // Removing the observer on dispose stops load() calls from a lifecycle the screen no
        // longer belongs to.
        onDispose { lifecycleOwner.lifecycle.removeObserver(observer) }
    }

    Scaffold { padding ->
        Column(modifier = Modifier.fillMaxSize().padding(padding)) {
            // The banner stays above the share panel and the list for as long as state.error is
            // non-null, and its dismiss is handed to vm.dismissError.
            state.error?.let { ErrorBanner(it, Modifier.padding(Dimens.gutter), onDismiss = vm::dismissError) }

            // Блок «Поделиться поездкой»
            state.shareUrl?.let { shareUrl ->
                Surface(
                    modifier = Modifier.fillMaxWidth().padding(horizontal = Dimens.gutter),
                    shape = RoundedCornerShape(Dimens.radiusControl),
                    color = MaterialTheme.colorScheme.secondaryContainer,
                ) {
                    // The panel stays visible while state.shareUrl is non-null; the Close button
                    // only calls vm.dismissShare.
                    Column(Modifier.padding(Dimens.gapSmall), verticalArrangement = Arrangement.spacedBy(Dimens.gapSmall)) {
                        Text("Отправьте близким — они увидят трекинг", style = MaterialTheme.typography.bodyMedium)
                        Text(shareUrl, color = MaterialTheme.colorScheme.primary, style = MaterialTheme.typography.labelSmall)
                        PrimaryButton("Закрыть", { vm.dismissShare() }, Modifier.fillMaxWidth())
                    }
                }
            }

            // While loading is true and both lists are empty, the else branch draws an empty
            // LazyColumn instead, so the empty-state message does not flash during a reload.
            if (state.bookings.isEmpty() && state.requests.isEmpty() && !state.loading) {
                EmptyState(
                    title = "Поездок нет",
                    message = "Выберите остановку и найдите того, кто едет мимо.",
                    actionLabel = "Найти поездку",
                    onAction = onFindRide,
                )
            } else {
                // Item order is requests header, requests, bookings header, then bookings; keys
                // from fixed strings and from ids share one key space, and LazyColumn fails on a
                // duplicate key.
                LazyColumn(
                    contentPadding = PaddingValues(Dimens.gutter),
                    verticalArrangement = Arrangement.spacedBy(Dimens.gap),
                ) {
                    // Раздел заявок — появляется только при наличии заявок.
                    if (state.requests.isNotEmpty()) {
                        // The header gets a fixed string key so it keeps its place when the
                        // requests around it change.
                        item(key = "requests-header") {
                            Text("Мои заявки", style = MaterialTheme.typography.titleMedium)
                        }
                        // On edit, startEditRequest runs before onEditRequest so the view model
                        // already holds the chosen request when navigation happens.
                        items(state.requests, key = { it.id }) { request ->
                            RequestCard(
                                request,
                                onCancel = { vm.cancelRequest(request.id) },
                                onEdit = {
                                    vm.startEditRequest(request)
                                    onEditRequest()
                                },
                            )
                        }
                        // This header is emitted only inside the requests branch, so when there
                        // are no requests the bookings appear without any heading.
                        item(key = "bookings-header") {
                            Text("Бронирования", style = MaterialTheme.typography.titleMedium)
                        }
                    }
                    // Booking ids are the keys here; opening the trip passes booking.tripId, while
                    // chat and review pass booking.id, and SOS reads the location at the moment of
                    // the click.
                    items(state.bookings, key = { it.id }) { booking ->
                        BookingCard(
                            booking,
                            onCancel = { vm.cancel(booking.id) },
                            onShare = { vm.share(booking.id) },
                            onChat = { onOpenChat(booking.id) },
                            onSos = { vm.sos(booking.id, locator.last()) },
                            onOpenTrip = { onOpenTrip(booking.tripId) },
                            onReview = { onReview(booking.id) },
                        )
                    }
                }
            }
        }
    }
}

// ─── Карточка ─────────────────────────────────────────────────────────────────

@Composable
private fun BookingCard(
    booking: MyBookingDto,
    onCancel: () -> Unit,
    onShare: () -> Unit,
    onChat: () -> Unit,
    onSos: () -> Unit,
    onOpenTrip: () -> Unit,
    onReview: () -> Unit,
) {
    // Only "pending", "confirmed" and "boarded" count as active; any other status string hides the
    // chat, share and cancel buttons.
    val isActive = booking.status in listOf("pending", "confirmed", "boarded")
    // The whole card is clickable and opens the trip; the buttons inside handle their own clicks.
    Surface(
        onClick = onOpenTrip,
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(Dimens.radiusCard),
        color = MaterialTheme.colorScheme.surfaceContainerLowest,
        border = BorderStroke(1.dp, MaterialTheme.colorScheme.outlineVariant),
    ) {
        Column(Modifier.padding(Dimens.gutter)) {
            // Дата + статус
            Row(Modifier.fillMaxWidth(), Arrangement.SpaceBetween, Alignment.Top) {
                Text(asDayTime(booking.departureAt), style = MaterialTheme.typography.titleMedium)
                // Only "confirmed" gets the primary color; every other status uses
                // onSurfaceVariant.
                Text(
                    statusLabel(booking.status),
                    color = if (booking.status == "confirmed") MaterialTheme.colorScheme.primary
                    else MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.labelMedium,
                )
            }
            // Таймер «водитель ответит» для pending
            if (booking.status == "pending" && booking.decisionDeadline != null) {
                // The countdown appears only for a pending booking that has a decisionDeadline; a
                // confirmed booking shows no timer even if the deadline is set.
                Text(
                    "Водитель ответит ${asCountdown(booking.decisionDeadline)}",
                    color = MaterialTheme.colorScheme.tertiary,
                    style = MaterialTheme.typography.bodySmall,
                )
            }
            Spacer(Modifier.height(Dimens.gap))
            // compact = true selects the shorter route display that both cards use.
            RouteLine(booking.pickup, booking.dropoff, compact = true)
            Spacer(Modifier.height(Dimens.gap))
            // Водитель + цена
            Row(Modifier.fillMaxWidth(), Arrangement.SpaceBetween, Alignment.CenterVertically) {
                Column {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        // When firstName is null, the generic word for driver is shown; the star
                        // rating and its 6dp gap are added only when ratingLabel is non-null.
                        Text(booking.driver.firstName ?: "Водитель", style = MaterialTheme.typography.bodyMedium)
                        if (booking.driver.ratingLabel != null) {
                            Spacer(Modifier.width(6.dp))
                            Text("★ ${booking.driver.ratingLabel}", color = MaterialTheme.colorScheme.tertiary, style = MaterialTheme.typography.bodyMedium)
                        }
                    }
                    // Null parts are dropped before joining, so brand and plate with no model give
                    // "Brand · Plate", and all three null give an empty line.
                    Text(
                        listOfNotNull(booking.vehicle.brand, booking.vehicle.model, booking.vehicle.plate).joinToString(" · "),
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.bodySmall,
                    )
                }
                // The total is formatted by asMoney and shown in the price column on the right.
                Text(asMoney(booking.total), color = MaterialTheme.colorScheme.primary, style = MaterialTheme.typography.titleLarge)
            }
            // When seatsTotal is zero or less the line is hidden; with seatsFree 2 and seatsTotal
            // 4 it reads as free seats(2) out of 4.
            if (booking.seatsTotal > 0) {
                Text(
                    "Свободно ${seats(booking.seatsFree)} из ${booking.seatsTotal}",
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.labelSmall,
                )
            }
            // The cash note is shown only when method is exactly "cash".
            if (booking.method == "cash") {
                Text("Наличными в поездке", color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.labelSmall)
            }
            // CTA отзыва
            if (booking.canReview) {
                // The review button depends only on canReview, not on isActive, so both the button
                // and the action rows can appear together.
                Spacer(Modifier.height(Dimens.gap))
                PrimaryButton("Оценить поездку", onReview, Modifier.fillMaxWidth())
            }
            // Действия по активному бронированию
            if (isActive) {
                // Chat and share share one row and cancel sits in a second row; every active
                // status can cancel.
                Spacer(Modifier.height(Dimens.gap))
                Row(horizontalArrangement = Arrangement.spacedBy(Dimens.gapSmall)) {
                    SecondaryButton("Написать", onChat, Modifier.weight(1f))
                    SecondaryButton("Поделиться", onShare, Modifier.weight(1f))
                }
                Spacer(Modifier.height(Dimens.gapSmall))
                Row(horizontalArrangement = Arrangement.spacedBy(Dimens.gapSmall)) {
                    SecondaryButton("Отменить", onCancel, Modifier.weight(1f))
                    // SOS is added only for "boarded", next to Cancel.
                    if (booking.status == "boarded") {
                        PrimaryButton("SOS", onSos, Modifier.weight(1f))
                    }
                }
            }
        }
    }
}

// ─── Карточка заявки ──────────────────────────────────────────────────────────

@Composable
private fun RequestCard(
    request: RideRequestDto,
    onCancel: () -> Unit,
    onEdit: () -> Unit,
) {
    // A null status counts as active, in step with the label below, which shows null as "active".
    val isActive = request.status == "active" || request.status == null
    Surface(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(Dimens.radiusCard),
        color = MaterialTheme.colorScheme.surfaceContainerLowest,
        border = BorderStroke(1.dp, MaterialTheme.colorScheme.outlineVariant),
    ) {
        Column(Modifier.padding(Dimens.gutter)) {
            // Дата + статус
            Row(Modifier.fillMaxWidth(), Arrangement.SpaceBetween, Alignment.Top) {
                // When desiredAt is null, placeholder text is shown instead of a formatted time.
                Text(
                    request.desiredAt?.let { asDayTime(it) } ?: "Время не указано",
                    style = MaterialTheme.typography.titleMedium,
                )
                // The colors are the reverse of BookingCard: active requests use tertiary and
                // every other status uses primary.
                Text(
                    statusLabel(request.status ?: "active"),
                    color = if (isActive) MaterialTheme.colorScheme.tertiary
                    else MaterialTheme.colorScheme.primary,
                    style = MaterialTheme.typography.labelMedium,
                )
            }
            // A null pickup or dropoff is drawn as a dash so RouteLine always gets two strings.
            Spacer(Modifier.height(Dimens.gap))
            // Маршрут
            RouteLine(request.pickup ?: "—", request.dropoff ?: "—", compact = true)
            // Мета: места + детское кресло
            if (request.seats != null || request.needsChildSeat) {
                // The meta row appears only when seats is set or a child seat is needed.
                Spacer(Modifier.height(Dimens.gapSmall))
                Row(verticalAlignment = Alignment.CenterVertically) {
                    if (request.seats != null) {
                        Text(
                            seats(request.seats),
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            style = MaterialTheme.typography.labelSmall,
                        )
                    }
                    if (request.needsChildSeat) {
                        // The gap appears only when both parts are shown: seats 2 with a child
                        // seat gives the seat count, a gap, then "· детское кресло"; a child seat
                        // alone starts with the dot.
                        if (request.seats != null) Spacer(Modifier.width(Dimens.gapSmall))
                        Text(
                            "· детское кресло",
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            style = MaterialTheme.typography.labelSmall,
                        )
                    }
                }
            }
            // Таймер «Заявка активна N»
            if (isActive && request.expiresAt != null) {
                // The expiry countdown needs the request to be active and expiresAt to be
                // non-null.
                Spacer(Modifier.height(Dimens.gap))
                Text(
                    "Заявка активна ${asCountdown(request.expiresAt)}",
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodySmall,
                )
            }
            // Действия
            if (isActive) {
                // Edit and cancel appear only for active requests; any other status gets no
                // buttons.
                Spacer(Modifier.height(Dimens.gap))
                Row(horizontalArrangement = Arrangement.spacedBy(Dimens.gapSmall)) {
                    SecondaryButton("Изменить", onEdit, Modifier.weight(1f))
                    SecondaryButton("Отменить", onCancel, Modifier.weight(1f))
                }
            }
        }
    }
}
