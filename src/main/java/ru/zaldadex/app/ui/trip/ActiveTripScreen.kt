/*
 * Renders one trip from ActiveTripViewModel's state and sends every button press back to that view
 * model. A separate ChatListViewModel supplies chats, which are matched to bookings by booking id
 * so each passenger card can open its chat. Three effects drive the flow: one keyed on tripId
 * loads the trip, one keyed on the trip reloads chats, and one keyed on the finished flag calls
 * the exit callback. The body picks one of three layouts: a spinner during the first load, an
 * error banner with retry when no trip is held, or the trip itself. Only a driver sees the booking
 * cards and the start, complete and cancel controls.
 */
package ru.zaldadex.app.ui.trip

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import ru.zaldadex.app.core.design.AppCard
import ru.zaldadex.app.core.design.Dimens
import ru.zaldadex.app.core.design.ErrorBanner
import ru.zaldadex.app.core.design.PrimaryButton
import ru.zaldadex.app.core.design.RouteLine
import ru.zaldadex.app.core.design.SecondaryButton
import ru.zaldadex.app.core.util.asCountdown
import ru.zaldadex.app.core.util.asDayTime
import ru.zaldadex.app.core.util.asMoney
import ru.zaldadex.app.core.util.seats
import ru.zaldadex.app.core.util.statusLabel
import ru.zaldadex.app.data.remote.TripBookingDto
import ru.zaldadex.app.di.appViewModel
import ru.zaldadex.app.ui.chat.ChatListViewModel
import ru.zaldadex.app.ui.stops.rememberLocator

/**
 * Водитель в поездке: брони попутчиков (подтвердить/отклонить, в машине/не пришёл, чат),
 * начать, завершить или отменить поездку, ссылка и SOS. Завершение вызывает [onBookingFinished].
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ActiveTripScreen(
    tripId: String,
    onBookingFinished: (bookingId: String?) -> Unit,
    onOpenChat: (chatId: String, peerName: String) -> Unit,
    onClose: () -> Unit,
    vm: ActiveTripViewModel = appViewModel { _, app -> ActiveTripViewModel(app.trips, app.bookings, app.safety) },
    chatsVm: ChatListViewModel = appViewModel { _, app -> ChatListViewModel(app.chats, app.chatSocket) },
) {
    // Collection pauses while the lifecycle is below STARTED, so a screen in the background does
    // not recompose on new state.
    val state by vm.state.collectAsStateWithLifecycle()
    // The trip's bookings carry no chat id: each passenger's chat is found by its booking id.
    val chats by chatsVm.state.collectAsStateWithLifecycle()
    // Both callbacks do nothing, because the screen uses the locator only by calling last() when
    // SOS is pressed.
    val locator = rememberLocator(onLocation = {}, onDenied = {})
    // Because the key is tripId, the load runs on first composition and again only when a
    // different trip id arrives, not on every recomposition.
    LaunchedEffect(tripId) { vm.load(tripId) }
    // Reloaded with the trip, since a booking's chat may appear once the booking changes.
    LaunchedEffect(state.trip) { if (state.trip != null) chatsVm.load() }
    // This runs each time finished changes, and the guard skips the first run while it is still
    // false. Once it turns true, the callback gets finishedBookingId, which may be null.
    LaunchedEffect(state.finished) { if (state.finished) onBookingFinished(state.finishedBookingId) }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Поездка") },
                navigationIcon = {
                    IconButton(onClick = onClose) { Icon(Icons.AutoMirrored.Filled.ArrowBack, "Назад") }
                },
            )
        },
    ) { padding ->
        val trip = state.trip
        // The spinner shows only while no trip is held. A reload with a trip already present falls
        // through to the third branch, so the old trip stays visible and any error shows as the
        // inline banner.
        if (state.loading && trip == null) {
            Column(
                modifier = Modifier.fillMaxSize().padding(padding),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally,
            ) { CircularProgressIndicator() }
        } else if (trip == null) {
            Column(Modifier.padding(padding).padding(Dimens.gutter)) {
                // If there is no trip and no error text, a fixed "not found" message is shown.
                // Retry calls the same load as the tripId effect.
                ErrorBanner(state.error ?: "Поездка не найдена.", onRetry = { vm.load(tripId) })
            }
        } else {
            // The Scaffold padding comes before the scroll so the bar insets stay outside the
            // scrolling area. The gutter comes after it, so the gutter scrolls with the content.
            Column(
                modifier = Modifier.fillMaxSize().padding(padding)
                    .verticalScroll(rememberScrollState()).padding(Dimens.gutter),
                verticalArrangement = Arrangement.spacedBy(Dimens.gap),
            ) {
                Text(asDayTime(trip.departureAt), style = MaterialTheme.typography.headlineMedium)
                Text(statusLabel(trip.status), color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.labelMedium)
                RouteLine(trip.origin?.name ?: "—", trip.destination?.name ?: "—")
                // Errors from actions on a trip that is already loaded show here, without a retry
                // button.
                state.error?.let { ErrorBanner(it) }
                // The link appears only after share() has put a URL into state, and it is shown as
                // plain text.
                state.shareUrl?.let { url ->
                    Surface(shape = RoundedCornerShape(Dimens.radiusControl), color = MaterialTheme.colorScheme.secondaryContainer) {
                        Text(url, Modifier.padding(Dimens.gapSmall), color = MaterialTheme.colorScheme.primary, style = MaterialTheme.typography.labelSmall)
                    }
                }
                // This line is shown to drivers and passengers alike, because SOS is available
                // outside the driver-only block.
                if (state.sosSent) Text("SOS отправлен, поддержка свяжется с вами.", color = MaterialTheme.colorScheme.error)

                // Bookings and the trip controls are the driver's; a passenger sees the trip itself.
                if (trip.isDriver) {
                    Text("Попутчики", style = MaterialTheme.typography.titleMedium)
                    // The empty-list text and the card loop below never both render, since one
                    // needs no bookings and the other needs at least one.
                    if (trip.bookings.isEmpty()) {
                        Text("Бронирований пока нет", color = MaterialTheme.colorScheme.onSurfaceVariant)
                    }
                    trip.bookings.forEach { b ->
                        val peer = b.passenger?.firstName ?: "Попутчик"
                        // This looks through the whole chat list for each booking. It yields null
                        // when chats have not loaded yet or the booking has no chat, and null
                        // hides that card's chat button.
                        val chatId = chats.chats.firstOrNull { it.bookingId == b.id }?.chatId
                        // busy marks only the booking being acted on, while enabled turns off
                        // every card's buttons during any action. For example, approving booking A
                        // shows a spinner on A, and B's buttons are disabled with no spinner.
                        BookingCard(
                            b, peer,
                            busy = state.acting && state.actingBookingId == b.id,
                            enabled = !state.acting,
                            vm = vm,
                            onChat = chatId?.let { { onOpenChat(it, peer) } },
                        )
                    }

                    // Only "published" and "in_progress" get a button; any other status shows no
                    // control here. Both buttons read the same acting flag as the booking actions.
                    when (trip.status) {
                        "published" -> PrimaryButton("Начать поездку", vm::start, Modifier.fillMaxWidth(), enabled = !state.acting, loading = state.acting)
                        "in_progress" -> PrimaryButton("Завершить поездку", vm::complete, Modifier.fillMaxWidth(), enabled = !state.acting, loading = state.acting)
                    }
                }
                Row(horizontalArrangement = Arrangement.spacedBy(Dimens.gapSmall)) {
                    // Sharing needs at least one booking. It does not depend on the acting flag or
                    // on whether the user is the driver.
                    SecondaryButton("Поделиться", vm::share, Modifier.weight(1f), enabled = trip.bookings.isNotEmpty())
                    // The SOS button is never disabled, and it passes whatever locator.last()
                    // returns at the moment of the click.
                    PrimaryButton("SOS", { vm.sos(locator.last()) }, Modifier.weight(1f))
                }
                // Cancel is offered in the same two statuses that get a start or complete button.
                if (trip.isDriver && trip.status in listOf("published", "in_progress")) {
                    SecondaryButton("Отменить поездку", vm::cancelTrip, Modifier.fillMaxWidth(), enabled = !state.acting)
                }
            }
        }
    }
}

/**
 * Draws one booking: the passenger and status, seats and cost, an optional route, a reply
 * countdown and the actions for its status. Every action goes straight to the shared view model
 * with the booking id.
 */
@Composable
private fun BookingCard(
    b: TripBookingDto,
    peer: String,
    busy: Boolean,
    enabled: Boolean,
    vm: ActiveTripViewModel,
    onChat: (() -> Unit)?,
) {
    AppCard {
        Row(Modifier.fillMaxWidth(), Arrangement.SpaceBetween, Alignment.Top) {
            Text(peer, style = MaterialTheme.typography.titleMedium)
            Text(statusLabel(b.status), color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.labelMedium)
        }
        // The seats helper and asMoney format the booking's seat count and its cost share into one
        // line.
        Text("${seats(b.seats)} · ${asMoney(b.costShare)}", style = MaterialTheme.typography.bodyMedium)
        // The route is shown when either end is known, and the missing end prints as a dash.
        if (b.pickup != null || b.dropoff != null) RouteLine(b.pickup ?: "—", b.dropoff ?: "—", compact = true)
        // The countdown appears only for a pending booking that has a decision deadline.
        if (b.status == "pending" && b.decisionDeadline != null) {
            Text("Ответить ${asCountdown(b.decisionDeadline)}", color = MaterialTheme.colorScheme.tertiary, style = MaterialTheme.typography.bodySmall)
        }
        // While busy, the spinner sits above the action row, whose buttons stay visible but are
        // disabled through enabled.
        if (busy) CircularProgressIndicator(Modifier.align(Alignment.CenterHorizontally))
        // "pending" offers approve or reject, and "confirmed" offers boarded or no-show. Any other
        // status gets no action row.
        when (b.status) {
            "pending" -> Row(horizontalArrangement = Arrangement.spacedBy(Dimens.gapSmall)) {
                PrimaryButton("Подтвердить", { vm.approve(b.id) }, Modifier.weight(1f), enabled = enabled)
                SecondaryButton("Отклонить", { vm.reject(b.id) }, Modifier.weight(1f), enabled = enabled)
            }
            "confirmed" -> Row(horizontalArrangement = Arrangement.spacedBy(Dimens.gapSmall)) {
                PrimaryButton("В машине", { vm.markBoarded(b.id) }, Modifier.weight(1f), enabled = enabled)
                SecondaryButton("Не пришёл", { vm.markNoShow(b.id) }, Modifier.weight(1f), enabled = enabled)
            }
        }
        // The chat button ignores enabled, so chat stays usable while an action is running.
        onChat?.let { SecondaryButton("Написать", it, Modifier.fillMaxWidth()) }
    }
}
