/*
 * Renders a three-step trip-creation wizard whose content is driven entirely by the state of
 * CreateTripViewModel. The screen collects that state, uses the step number to choose which step
 * composable to draw, and forwards every chip, switch, slider and button action to a method on the
 * view model. The bottom button row changes with the step: cancel or back on the left, next or
 * publish on the right. Navigation away after success is triggered by observing the published flag
 * rather than by the publish callback itself. On the review step, the driver's remaining share is
 * recomputed locally from the estimate breakdown and the chosen per-seat amount.
 */
package ru.zaldadex.app.ui.driver

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.FilterChip
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Slider
import androidx.compose.material3.Surface
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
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
import ru.zaldadex.app.core.design.PrimaryButton
import ru.zaldadex.app.core.design.RouteLine
import ru.zaldadex.app.core.design.SecondaryButton
import ru.zaldadex.app.core.util.asDayTime
import ru.zaldadex.app.core.util.asKm
import ru.zaldadex.app.core.util.asMoney
import ru.zaldadex.app.core.util.seats
import ru.zaldadex.app.data.remote.CostBreakdownDto
import ru.zaldadex.app.data.remote.VehicleDto
import ru.zaldadex.app.di.appViewModel

/** Three-step wizard: pick the route, set details, review the cost calculation. */
@Composable
fun CreateTripScreen(
    onPickFrom: () -> Unit,
    onPickTo: () -> Unit,
    onPublished: () -> Unit,
    onBack: () -> Unit,
    vm: CreateTripViewModel = appViewModel { _, app -> CreateTripViewModel(app.trips, app.profile, app.stopSelection) },
) {
    // Collecting with lifecycle awareness recomposes the screen on each new state and pauses
    // collection while the lifecycle is below STARTED, so the view model keeps the single source
    // of truth for every field read below.
    val state by vm.state.collectAsStateWithLifecycle()

    // Keyed on Unit, so vehicles are requested once per entry into composition and not again on
    // recomposition; leaving and re-entering the screen runs it again.
    LaunchedEffect(Unit) { vm.loadVehicles() }
    // Keyed on the published flag, so the effect relaunches only when that flag changes and fires
    // onPublished once it becomes true; a false value does nothing.
    LaunchedEffect(state.published) { if (state.published) onPublished() }

    Scaffold { padding ->
        Column(
            modifier = Modifier.fillMaxSize().padding(padding).verticalScroll(rememberScrollState()).padding(Dimens.gutter),
            verticalArrangement = Arrangement.spacedBy(Dimens.gap),
        ) {
            StepHeader(state.step)

            // Any step value other than 1 or 2 falls to the review step, so the step number is
            // expected to stay within 1..3.
            when (state.step) {
                1 -> DirectionStep(state, vm, onPickFrom, onPickTo)
                2 -> DetailsStep(state, vm)
                else -> ReviewStep(state, vm)
            }

            // The error banner sits below whichever step is showing, so one error slot serves all
            // three steps.
            state.error?.let { ErrorBanner(it) }

            Row(horizontalArrangement = Arrangement.spacedBy(Dimens.gapSmall)) {
                // On the first step there is no previous step, so the left button leaves the
                // screen through onBack instead of calling vm.back.
                if (state.step > 1) {
                    SecondaryButton("Назад", vm::back, Modifier.weight(1f))
                } else {
                    SecondaryButton("Отменить", onBack, Modifier.weight(1f))
                }
                // On steps 1 and 2 the right button advances; it is disabled until canGoNext holds
                // and shows a spinner while estimating is true. The publish button on step 3 has
                // no enabled flag, only a loading state.
                if (state.step < 3) {
                    PrimaryButton("Далее", vm::next, Modifier.weight(1f), enabled = state.canGoNext, loading = state.estimating)
                } else {
                    PrimaryButton("Опубликовать", vm::publish, Modifier.weight(1f), loading = state.publishing)
                }
            }
            // Trailing space so the button row is not pressed against the bottom edge of the
            // scroll area.
            Spacer(Modifier.height(Dimens.gutter))
        }
    }
}

@Composable
private fun StepHeader(step: Int) {
    Column {
        // Titles follow the same fallback as the step switch above: every step beyond 2 gets the
        // review title.
        Text(
            when (step) { 1 -> "Куда едете"; 2 -> "Детали поездки"; else -> "Проверьте и опубликуйте" },
            style = MaterialTheme.typography.headlineMedium,
        )
        Text("Шаг $step из 3", style = MaterialTheme.typography.labelMedium, color = MaterialTheme.colorScheme.onSurfaceVariant)
    }
}

@Composable
private fun DirectionStep(
    state: CreateTripState,
    vm: CreateTripViewModel,
    onPickFrom: () -> Unit,
    onPickTo: () -> Unit,
) {
    AppCard {
        Text("Маршрут", style = MaterialTheme.typography.labelMedium)
        Spacer(Modifier.height(Dimens.gapSmall))
        // With no pickup chosen, the button shows a prompt instead of a stop name; tapping only
        // calls onPickFrom, and the chosen stop comes back through state.pickup.
        SecondaryButton(state.pickup?.name ?: "Откуда — выберите остановку", onClick = onPickFrom, modifier = Modifier.fillMaxWidth())
        Spacer(Modifier.height(Dimens.gapSmall))
        SecondaryButton(state.dropoff?.name ?: "Куда — выберите остановку", onClick = onPickTo, modifier = Modifier.fillMaxWidth())
    }

    AppCard {
        Text("Автомобиль", style = MaterialTheme.typography.labelMedium)
        Spacer(Modifier.height(Dimens.gapSmall))
        // With an empty vehicle list no chips are drawn, so no vehicleId can be picked on this
        // step; the text explains that compensation depends on fuel consumption.
        if (state.vehicles.isEmpty()) {
            Text(
                "Автомобиль не добавлен. Без него нельзя рассчитать компенсацию: она зависит от расхода топлива.",
                color = MaterialTheme.colorScheme.error,
                style = MaterialTheme.typography.bodyMedium,
            )
        } else {
            // Selection is by id: a chip is highlighted when state.vehicleId equals that vehicle's
            // id, and tapping passes the id to the view model.
            state.vehicles.forEach { v ->
                Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Start) {
                    FilterChip(
                        selected = state.vehicleId == v.id,
                        onClick = { vm.onVehicle(v.id) },
                        label = { Text(vehicleLabel(v)) },
                    )
                    Spacer(Modifier.width(Dimens.gapSmall))
                    Text(
                        "${v.consumptionL100km} л/100 км",
                        style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                }
                Spacer(Modifier.height(6.dp))
            }
        }
    }
}

@Composable
private fun DetailsStep(state: CreateTripState, vm: CreateTripViewModel) {
    AppCard {
        Text("Когда выезжаете", style = MaterialTheme.typography.labelMedium)
        Spacer(Modifier.height(Dimens.gapSmall))
        Row(horizontalArrangement = Arrangement.spacedBy(Dimens.gapSmall)) {
            // Departure is chosen only from fixed offsets of 30, 60 or 120 minutes. A chip is
            // selected on exact equality with departureInMinutes, so any other stored value leaves
            // all three unselected.
            listOf(30, 60, 120).forEach { min ->
                FilterChip(
                    selected = state.departureInMinutes == min,
                    onClick = { vm.onDepartureIn(min) },
                    label = { Text(departureLabel(min)) },
                )
            }
        }
        Spacer(Modifier.height(Dimens.gapSmall))
        // The absolute departure time is read from state.departureAtIso rather than computed here
        // from the chosen offset.
        Text("Выезд: ${asDayTime(state.departureAtIso)}", style = MaterialTheme.typography.bodyMedium)
        Text(
            "Опубликовать поездку можно не позднее чем за 20 минут до выезда.",
            style = MaterialTheme.typography.bodySmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
    }

    AppCard {
        Text("Сколько мест предлагаете", style = MaterialTheme.typography.labelMedium)
        Spacer(Modifier.height(Dimens.gapSmall))
        // One chip per seat count from 1 to maxSeats; if maxSeats is below 1 the range is empty
        // and no chips appear.
        Row(horizontalArrangement = Arrangement.spacedBy(Dimens.gapSmall)) {
            (1..state.maxSeats).forEach { n ->
                FilterChip(
                    selected = state.seatsTotal == n,
                    onClick = { vm.onSeats(n) },
                    label = { Text(seatsLabel(n)) },
                )
            }
        }
        Spacer(Modifier.height(6.dp))
        Text(
            "Чем больше попутчиков, тем меньше доля каждого.",
            style = MaterialTheme.typography.bodySmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
    }

    AppCard {
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
            Column(Modifier.weight(1f)) {
                Text("Без подтверждения", style = MaterialTheme.typography.titleMedium)
                Text(
                    "Место занимается сразу, без вашего одобрения.",
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
            // The switch passes its new Boolean straight to onAutoApprove; the checked position
            // always mirrors state.autoApprove.
            Switch(checked = state.autoApprove, onCheckedChange = vm::onAutoApprove)
        }
    }
}

@Composable
private fun ReviewStep(state: CreateTripState, vm: CreateTripViewModel) {
    // Copying the estimate into a local lets the null checks below smart-cast it, so its fields
    // can be read without further null handling.
    val estimate = state.estimate

    AppCard {
        // A dash stands in for a stop that has not been chosen.
        RouteLine(state.pickup?.name ?: "—", state.dropoff?.name ?: "—")
        Spacer(Modifier.height(Dimens.gap))
        HorizontalDivider(color = MaterialTheme.colorScheme.outlineVariant)
        Spacer(Modifier.height(Dimens.gapSmall))
        KeyValueRow("Выезд", asDayTime(state.departureAtIso))
        KeyValueRow("Мест для попутчиков", seats(state.seatsTotal))
        // Distance and travel time come only from the estimate, so these rows stay hidden until
        // one exists.
        if (estimate != null) {
            KeyValueRow("Расстояние", asKm(estimate.route.distanceKm))
            KeyValueRow("В пути", "${estimate.route.durationMin} мин")
        }
    }

    if (estimate != null) {
        AppCard {
            Text("Компенсация за место", style = MaterialTheme.typography.labelMedium)
            Spacer(Modifier.height(Dimens.gapSmall))
            Row(verticalAlignment = Alignment.Bottom, horizontalArrangement = Arrangement.Start) {
                Text(
                    asMoney(state.costSharePerSeat),
                    style = MaterialTheme.typography.displaySmall,
                    color = MaterialTheme.colorScheme.primary,
                )
                Spacer(Modifier.width(Dimens.gapSmall))
                Text(
                    "максимум ${asMoney(estimate.costShare.capPerSeat)}",
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    modifier = Modifier.padding(bottom = 6.dp),
                )
            }
            // The slider is continuous and onValueChange truncates with toInt, so 349.8 becomes
            // 349. The upper bound is forced to at least 1f, so a cap of 0 still yields the
            // non-empty range 0f..1f.
            Slider(
                value = state.costSharePerSeat.toFloat(),
                onValueChange = { vm.onCostShare(it.toInt()) },
                valueRange = 0f..estimate.costShare.capPerSeat.toFloat().coerceAtLeast(1f),
            )
            Text(
                "Рекомендуем ${asMoney(estimate.costShare.recommendedPerSeat)} — ниже потолка, чтобы поездка выглядела привлекательнее.",
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }

        // The card receives the currently chosen per-seat amount, so the driver's own share is
        // recomputed on every slider move without a new estimate.
        BreakdownCard(estimate.breakdown, state.seatsTotal, state.costSharePerSeat)

        Surface(
            modifier = Modifier.fillMaxWidth(),
            color = MaterialTheme.colorScheme.secondaryContainer,
            shape = RoundedCornerShape(Dimens.radiusControl),
        ) {
            // The notice text comes from the estimate and is shown exactly as received.
            Text(
                estimate.notice,
                modifier = Modifier.padding(Dimens.gap),
                color = MaterialTheme.colorScheme.onSecondaryContainer,
                style = MaterialTheme.typography.bodySmall,
            )
        }
    }
}

/** Cost breakdown: what the passengers cover and what remains for the driver. */
@Composable
private fun BreakdownCard(b: CostBreakdownDto, seatsTotal: Int, chosenPerSeat: Int) {
    // Total collected from passengers assumes every offered seat is filled, for example 300 per
    // seat times 3 seats gives 900.
    val fromPassengers = chosenPerSeat * seatsTotal
    // The driver's share is the trip cost minus the passenger total, floored at zero. With a total
    // of 2000 and 900 from passengers the share is 1100; if passengers would pay more than the
    // total, 0 is shown.
    val myShare = (b.totalTripCost - fromPassengers).coerceAtLeast(0)

    AppCard {
        Text("Из чего складывается", style = MaterialTheme.typography.labelMedium)
        Spacer(Modifier.height(Dimens.gapSmall))
        // The fuel price is truncated to whole rubles for the label only, so 56.9 shows as 56; the
        // fuel cost itself is formatted from its own field.
        KeyValueRow("Топливо, ${b.fuelLiters} л по ${b.fuelPricePerLiter.toInt()} ₽", asMoney(b.fuelCost))
        KeyValueRow("Эксплуатация автомобиля", asMoney(b.operatingCost))
        HorizontalDivider(Modifier.padding(vertical = 6.dp), color = MaterialTheme.colorScheme.outlineVariant)
        KeyValueRow("Стоимость поездки", asMoney(b.totalTripCost), emphasize = true)
        // The head count is taken from the breakdown as sent, not derived from seatsTotal, so it
        // can differ from the seat chips.
        KeyValueRow("Делится на", "${b.splitBetween} человек с водителем")
        KeyValueRow("Соберёте с попутчиков", asMoney(fromPassengers))
        KeyValueRow("Заплатите сами", asMoney(myShare), emphasize = true)
        Spacer(Modifier.height(Dimens.gapSmall))
        Text(
            "Ваша доля всегда остаётся за вами — иначе это была бы перевозка за плату, а не совместная поездка.",
            style = MaterialTheme.typography.bodySmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
    }
}

/**
 * The chip label combines the vehicle's title and plate, separated by a middle dot.
 */
private fun vehicleLabel(v: VehicleDto): String = "${v.title} · ${v.plate}"

/**
 * Values under 60 read as minutes, and all others as whole hours by integer division: 30 gives
 * "через 30 мин" and 120 gives "через 2 ч", while 90 would also read as 1 hour.
 */
private fun departureLabel(minutes: Int): String =
    if (minutes < 60) "через $minutes мин" else "через ${minutes / 60} ч"

/**
 * Delegates to the shared seats formatter, so the chip labels match the seat count shown on the
 * review step.
 */
private fun seatsLabel(n: Int): String = seats(n)
