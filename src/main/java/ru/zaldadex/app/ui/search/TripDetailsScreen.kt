/*
 * Shows one trip's details, driven by the state flow of a `TripDetailsViewModel`. The screen
 * collects that state, asks the view model to load the trip whenever the id changes, and calls the
 * navigation callback once the state reports a booking. It then shows one of three things: a
 * spinner, an error banner with retry, or a scrolling column of trip facts, map, driver and cost
 * card. Private helpers draw the cost-share card and rows that vanish for absent values. The
 * screen reaches the view model only through `load` and `book`.
 */
package ru.zaldadex.app.ui.search

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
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
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import ru.zaldadex.app.core.design.AppCard
import ru.zaldadex.app.core.design.Dimens
import ru.zaldadex.app.core.design.ErrorBanner
import ru.zaldadex.app.core.design.KeyValueRow
import ru.zaldadex.app.core.design.MapPoint
import ru.zaldadex.app.core.design.PrimaryButton
import ru.zaldadex.app.core.design.RouteMap
import ru.zaldadex.app.core.util.asDayTime
import ru.zaldadex.app.core.util.asKm
import ru.zaldadex.app.core.util.asMoney
import ru.zaldadex.app.core.util.asRating
import ru.zaldadex.app.core.util.statusLabel
import ru.zaldadex.app.di.appViewModel

/**
 * Детали поездки: время, статус, маршрут на карте, водитель, компенсация за место
 * и кнопка бронирования. После успешного бронирования вызывается [onBooked].
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun TripDetailsScreen(
    tripId: String,
    onBooked: () -> Unit,
    onBack: () -> Unit,
    vm: TripDetailsViewModel = appViewModel { _, app -> TripDetailsViewModel(app.trips, app.bookings, app.stopSelection) },
) {
    // Collection pauses while the lifecycle is below started, so a screen in the background does
    // not recompose from state updates.
    val uiState by vm.state.collectAsStateWithLifecycle()
    // The effect is keyed on `tripId`, so it loads once on first composition and again only when
    // the id changes; plain recomposition does not reload.
    LaunchedEffect(tripId) { vm.load(tripId) }
    // The effect restarts whenever `booked` changes, so `onBooked` fires on the switch to true and
    // not on every later recomposition.
    LaunchedEffect(uiState.booked) { if (uiState.booked) onBooked() }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Поездка") },
                navigationIcon = {
                    IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Filled.ArrowBack, "Назад") }
                },
            )
        },
    ) { padding ->
        val trip = uiState.trip
        // The spinner appears only when there is no trip to show yet; a reload with a trip already
        // held keeps showing that trip.
        if (uiState.loading && trip == null) {
            Column(
                modifier = Modifier.fillMaxSize().padding(padding),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally,
            ) { CircularProgressIndicator() }
        } else if (trip == null) {
            Column(
                modifier = Modifier.padding(padding).padding(Dimens.gutter),
                verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start,
            ) {
                // With no trip and no loading, the view model's error text is shown, or a default
                // "not found" message when error is null; retry repeats the same load.
                ErrorBanner(uiState.error ?: "Поездка не найдена.", onRetry = { vm.load(tripId) })
            }
        } else {
            // The outer padding comes before the scroll and the gutter after it, so the gutter
            // scrolls with the content while the scaffold insets stay fixed.
            Column(
                modifier = Modifier.fillMaxSize().padding(padding)
                    .verticalScroll(rememberScrollState()).padding(Dimens.gutter),
                verticalArrangement = Arrangement.spacedBy(Dimens.gap),
            ) {
                Text(asDayTime(trip.departureAt), style = MaterialTheme.typography.headlineMedium)
                Text(
                    statusLabel(trip.status),
                    style = MaterialTheme.typography.labelMedium,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
                // A map point is built only when the place exists and both its lat and lon are
                // non-null; otherwise null is passed for that end.
                RouteMap(
                    origin = trip.origin?.let { p -> p.lat?.let { la -> p.lon?.let { lo -> MapPoint(la, lo) } } },
                    destination = trip.destination?.let { p -> p.lat?.let { la -> p.lon?.let { lo -> MapPoint(la, lo) } } },
                    geometry = trip.geometry,
                )

                AppCard {
                    KeyValueRow("Отправление", asDayTime(trip.departureAt))
                    // Booked seats: total minus free. A dash when either count is missing.
                    KeyValueRow("Пассажиров", trip.seatsTotal?.let { t -> trip.seatsFree?.let { "${t - it}" } } ?: "—")
                    // Cost and distance rows are left out when null, unlike the passenger row,
                    // which shows a dash.
                    trip.costSharePerSeat?.let { KeyValueRow("Компенсация за место", asMoney(it)) }
                    trip.distanceKm?.let { KeyValueRow("Расстояние", asKm(it)) }
                    KeyValueRowIfPresent("Автомобиль", trip.vehicle?.model)
                    KeyValueRowIfPresent("Госномер", trip.vehicle?.plate)
                }
                if (trip.driver != null) {
                    AppCard {
                        // Falls back from firstName to a generic word.
                        val driverName = trip.driver.firstName ?: "водитель"
                        Row(
                            modifier = Modifier.fillMaxWidth(),
                            horizontalArrangement = Arrangement.SpaceBetween,
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            Text(driverName, style = MaterialTheme.typography.titleMedium)
                            // A null rating renders as "нет оценок" and the count is ignored.
                            RatingStars(trip.driver.rating, trip.driver.ratingCount)
                        }
                    }
                }
                // The cost card is always shown; a missing cost share is passed as 0 and formatted
                // as a zero amount.
                CompensationCard(trip.costSharePerSeat ?: 0, trip.distanceKm)
                // This banner has no retry action and covers errors set while a trip is already
                // loaded.
                if (uiState.error != null) {
                    ErrorBanner(uiState.error!!)
                }
                // Booking is offered only to a non-driver, and only while the status string is
                // exactly "published".
                if (!trip.isDriver && trip.status == "published") {
                    // A null `seatsFree` counts as 0, so the button is disabled when the free-seat
                    // count is unknown.
                    PrimaryButton(
                        text = "Забронировать за ${asMoney(trip.costSharePerSeat ?: 0)}",
                        onClick = { vm.book() },
                        modifier = Modifier.fillMaxWidth(),
                        enabled = (trip.seatsFree ?: 0) > 0,
                        loading = uiState.booking,
                    )
                    Text(
                        "Расчёт наличными в поездке. Водитель подтверждает заявку — " +
                            "обычно в течение нескольких минут.",
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.bodySmall,
                    )
                }
                // Adds room after the last item beyond the `spacedBy` gaps, so the final text is
                // not flush with the bottom edge.
                Spacer(Modifier.height(Dimens.gutter))
            }
        }
    }
}

/**
 * Shows the per-seat amount in a secondary-container surface, with a note that the sum is a fuel
 * share split among everyone aboard, the driver included.
 */
@androidx.compose.runtime.Composable
private fun CompensationCard(costSharePerSeat: Int, distanceKm: Double?) {
    androidx.compose.material3.Surface(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(Dimens.radiusCard),
        color = MaterialTheme.colorScheme.secondaryContainer,
    ) {
        Column(
            modifier = Modifier.padding(Dimens.gutter),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text("Ваша часть расходов", style = MaterialTheme.typography.titleMedium)
                Text(
                    asMoney(costSharePerSeat), style = MaterialTheme.typography.headlineSmall,
                )
            }
            Spacer(Modifier.height(6.dp))
            // With `distanceKm` of null, the sentence reads "доля топлива на маршрут" instead of a
            // formatted distance.
            val distanceLabel = distanceKm?.let { asKm(it) } ?: "маршрут"
            Text(
                "Это доля топлива на $distanceLabel, разделённая между всеми в машине, включая " +
                    "водителя. Водитель платит свою часть сам — заработка здесь нет.",
                color = MaterialTheme.colorScheme.onSecondaryContainer,
                style = MaterialTheme.typography.bodySmall,
            )
        }
    }
}

/** Stars and the rating count, e.g. "★ 4,8 (12)"; "нет оценок" without a rating. */
@Composable
fun RatingStars(rating: Double?, count: Int) {
    // For a rating of 4.8 and a count of 12, this shows a star, the rating formatted by `asRating`
    // and "(12)". A count of 0 still shows "(0)" when a rating exists.
    Text(
        rating?.let { "★ ${it.asRating()} ($count)" } ?: "нет оценок",
        style = MaterialTheme.typography.bodyMedium,
        color = MaterialTheme.colorScheme.tertiary,
    )
}

/**
 * Lets optional vehicle fields drop out of the card instead of showing an empty value.
 */
@androidx.compose.runtime.Composable
private fun KeyValueRowIfPresent(label: String, value: String?) {
    // A null value emits nothing at all, so no label and no placeholder appear; an empty string
    // still yields a row.
    if (value != null) KeyValueRow(label, value)
}
