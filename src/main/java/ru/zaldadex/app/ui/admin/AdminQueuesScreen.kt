/*
 * Renders the admin moderation queues as a header, a row of filter chips for each QueueType, and
 * then a spinner, an error banner with retry, or the list for the selected tab. Data flows one
 * way, from the view model's state flow into composables that only read it. Each card checks the
 * shared state's canModerate to decide whether to show buttons, and actingOn to mark the item
 * being processed. Clicks call back into the view model. Driver and vehicle cards get an
 * approve/reject pair, while SOS, report and fraud cards get one button.
 */
package ru.zaldadex.app.ui.admin

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import ru.zaldadex.app.core.design.AppCard
import ru.zaldadex.app.core.design.Dimens
import ru.zaldadex.app.core.design.EmptyState
import ru.zaldadex.app.core.design.ErrorBanner
import ru.zaldadex.app.core.design.PrimaryButton
import ru.zaldadex.app.core.design.SecondaryButton
import ru.zaldadex.app.core.util.asDayTime
import ru.zaldadex.app.data.remote.AdminDriverQueueItem
import ru.zaldadex.app.data.remote.AdminFraudQueueItem
import ru.zaldadex.app.data.remote.AdminReportQueueItem
import ru.zaldadex.app.data.remote.AdminSosQueueItem
import ru.zaldadex.app.data.remote.AdminVehicleQueueItem
import ru.zaldadex.app.di.appViewModel

/** Moderation queues, one filter chip per queue type. */
@Composable
fun AdminQueuesScreen(
    vm: AdminQueuesViewModel = appViewModel { _, app ->
        AdminQueuesViewModel(app.admin, app.adminSession)
    },
) {
    // Collection follows the lifecycle, so the state is only collected while the screen is at
    // least started, and any state change recomposes everything below.
    val state by vm.state.collectAsStateWithLifecycle()

    // The Scaffold padding is applied to the column so the content stays inside the area the
    // Scaffold leaves free.
    Scaffold { padding ->
        Column(modifier = Modifier.fillMaxSize().padding(padding)) {
            Text(
                "Очереди модерации",
                style = MaterialTheme.typography.headlineMedium,
                modifier = Modifier.padding(Dimens.gutter),
            )
            Row(
                modifier = Modifier.fillMaxWidth().padding(horizontal = Dimens.gutter),
                horizontalArrangement = Arrangement.spacedBy(Dimens.gapSmall),
            ) {
                // Chips appear in QueueType declaration order. A chip is shown as selected only
                // when it equals state.tab, and tapping it asks the view model to switch tabs.
                QueueType.entries.forEach { tab ->
                    FilterChip(
                        selected = state.tab == tab,
                        onClick = { vm.selectTab(tab) },
                        label = { Text(tab.label) },
                    )
                }
            }
            when {
                // The branch order matters: loading wins over error, so an old error is hidden
                // while a reload runs, and the list appears only when neither holds.
                state.loading -> Box(
                    Modifier.fillMaxSize(), contentAlignment = Alignment.Center,
                ) { CircularProgressIndicator() }
                state.error != null -> Box(Modifier.padding(Dimens.gutter)) {
                    // The non-null assertion relies on the branch condition just above it. Retry
                    // re-runs vm.load.
                    ErrorBanner(
                        message = state.error!!,
                        onRetry = vm::load,
                    )
                }
                else -> QueueList(state = state, vm = vm)
            }
        }
    }
}

@Composable
private fun QueueList(state: AdminQueuesState, vm: AdminQueuesViewModel) {
    // This when is used as a value without an else, so every QueueType entry must be listed here
    // or the code does not compile.
    val empty = when (state.tab) {
        QueueType.DRIVERS -> state.drivers.isEmpty()
        QueueType.VEHICLES -> state.vehicles.isEmpty()
        QueueType.SOS -> state.sos.isEmpty()
        QueueType.REPORTS -> state.reports.isEmpty()
        QueueType.FRAUD -> state.fraud.isEmpty()
    }
    // An empty queue returns early with a message that names the current tab, so no LazyColumn is
    // built.
    if (empty) {
        EmptyState(
            "Очередь пуста",
            "Новых заявок в категории «${state.tab.label}» нет.",
        )
        return
    }
    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(Dimens.gutter),
        verticalArrangement = Arrangement.spacedBy(Dimens.gap),
    ) {
        when (state.tab) {
            // Drivers are keyed by userId and the other queues by id. Keys must be unique within a
            // list, because LazyColumn rejects duplicate keys and uses keys to keep item state
            // when rows move or disappear.
            QueueType.DRIVERS -> items(state.drivers, key = { it.userId }) { d ->
                DriverQueueCard(d, state, vm)
            }
            QueueType.VEHICLES -> items(state.vehicles, key = { it.id }) { v ->
                VehicleQueueCard(v, state, vm)
            }
            QueueType.SOS -> items(state.sos, key = { it.id }) { t ->
                SosQueueCard(t, state, vm)
            }
            QueueType.REPORTS -> items(state.reports, key = { it.id }) { t ->
                ReportQueueCard(t, state, vm)
            }
            QueueType.FRAUD -> items(state.fraud, key = { it.id }) { t ->
                FraudQueueCard(t, state, vm)
            }
        }
    }
}

@Composable
private fun DriverQueueCard(d: AdminDriverQueueItem, state: AdminQueuesState, vm: AdminQueuesViewModel) {
    AppCard {
        // Missing name parts are dropped before joining. For example, firstName "Ivan" with
        // lastName null gives "Ivan", and both null give an empty string, which falls back to "Без
        // имени".
        Text(listOfNotNull(d.firstName, d.lastName).joinToString(" ").ifBlank { "Без имени" }, style = MaterialTheme.typography.titleMedium)
        Text(d.phone, style = MaterialTheme.typography.bodyMedium)
        Text("ВУ ${d.licenseNumber ?: "—"}, выдано ${d.licenseIssuedAt ?: "—"}", style = MaterialTheme.typography.bodySmall)
        // The submission line is only shown when submittedAt is present.
        d.submittedAt?.let { Text("Подано ${asDayTime(it)}", style = MaterialTheme.typography.bodySmall) }
        if (state.canModerate) {
            // A card counts as busy only while actingOn equals this driver's userId, so other
            // cards keep their buttons enabled.
            ActionRow(state.actingOn == d.userId, { vm.moderateDriver(d.userId, true) }, { vm.moderateDriver(d.userId, false) })
        } else ReadOnlyNote()
    }
}

@Composable
private fun VehicleQueueCard(v: AdminVehicleQueueItem, state: AdminQueuesState, vm: AdminQueuesViewModel) {
    AppCard {
        Text("${v.brand} ${v.model}", style = MaterialTheme.typography.titleMedium)
        // Null parts are dropped before joining. For example, plate "A123", color null and year
        // 2019 give "A123 · 2019".
        Text(listOfNotNull(v.plate, v.color, v.year?.toString()).joinToString(" · "), style = MaterialTheme.typography.bodyMedium)
        Text("${v.firstName ?: "Водитель"} · ${v.phone}", style = MaterialTheme.typography.bodySmall)
        if (state.canModerate) {
            // Vehicles use v.id both as the list key and for the busy check.
            ActionRow(state.actingOn == v.id, { vm.moderateVehicle(v.id, true) }, { vm.moderateVehicle(v.id, false) })
        } else ReadOnlyNote()
    }
}

@Composable
private fun SosQueueCard(t: AdminSosQueueItem, state: AdminQueuesState, vm: AdminQueuesViewModel) {
    AppCard {
        Text("${t.firstName ?: "Пользователь"} · ${t.phone}", style = MaterialTheme.typography.titleMedium)
        Text(asDayTime(t.createdAt), style = MaterialTheme.typography.bodySmall)
        t.note?.let { Text(it, style = MaterialTheme.typography.bodyMedium) }
        // Coordinates are shown only when both lat and lon are present; one alone is not shown.
        if (t.lat != null && t.lon != null) Text("${t.lat}, ${t.lon}", style = MaterialTheme.typography.bodySmall)
        // The busy check and the resolve call both use the ticket id.
        SingleAction("Решено", state, t.id) { vm.resolveSos(t.id) }
    }
}

@Composable
private fun ReportQueueCard(t: AdminReportQueueItem, state: AdminQueuesState, vm: AdminQueuesViewModel) {
    AppCard {
        Text(t.category, style = MaterialTheme.typography.titleMedium)
        Text("${t.authorName ?: "—"} → ${t.targetName ?: "—"}", style = MaterialTheme.typography.bodyMedium)
        t.text?.let { Text(it, style = MaterialTheme.typography.bodyMedium) }
        Text(asDayTime(t.createdAt), style = MaterialTheme.typography.bodySmall)
        // The report is marked as handled by its own id, the same one used for the busy check.
        SingleAction("Обработано", state, t.id) { vm.handleReport(t.id) }
    }
}

@Composable
private fun FraudQueueCard(t: AdminFraudQueueItem, state: AdminQueuesState, vm: AdminQueuesViewModel) {
    AppCard {
        Text("${t.origin ?: "—"} → ${t.destination ?: "—"}", style = MaterialTheme.typography.titleMedium)
        Text("${t.firstName ?: "Водитель"} · ${t.phone} · ${asDayTime(t.departureAt)}", style = MaterialTheme.typography.bodyMedium)
        // joinToString without arguments uses ", " as the separator between flags.
        Text("Риск ${t.fraudScore}: ${t.fraudFlags.joinToString()}", style = MaterialTheme.typography.bodySmall)
        // The busy check here uses driverId, not the row id. If several fraud rows share a driver,
        // all of them show loading while one block runs. The block reason repeats the flags, so
        // flags "a" and "b" give "Подозрение на фрод: a, b".
        SingleAction("Заблокировать водителя", state, t.driverId) {
            vm.blockDriver(t.driverId, "Подозрение на фрод: ${t.fraudFlags.joinToString()}")
        }
    }
}

/** One decision button for the queues that have a single action; ReadOnlyNote without the right. */
@Composable
private fun SingleAction(text: String, state: AdminQueuesState, id: String, onClick: () -> Unit) {
    // Only the item whose id equals actingOn is disabled and shows progress. When canModerate is
    // false, the note replaces the button.
    if (state.canModerate) {
        PrimaryButton(
            text, onClick,
            modifier = Modifier.fillMaxWidth().padding(top = Dimens.gapSmall),
            enabled = state.actingOn != id, loading = state.actingOn == id,
        )
    } else ReadOnlyNote()
}

@Composable
private fun ReadOnlyNote() {
    // This note stands in for action buttons when state.canModerate is false.
    Text(
        "Доступно только модераторам и владельцу",
        style = MaterialTheme.typography.labelSmall,
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        modifier = Modifier.padding(top = Dimens.gapSmall),
    )
}

@Composable
private fun ActionRow(busy: Boolean, onApprove: () -> Unit, onReject: () -> Unit) {
    Row(
        modifier = Modifier.fillMaxWidth().padding(top = Dimens.gapSmall),
        horizontalArrangement = Arrangement.spacedBy(Dimens.gapSmall),
    ) {
        // Only approve shows a spinner while busy, and reject is just disabled. weight(1f) on both
        // buttons splits the row evenly between them.
        PrimaryButton(
            "Одобрить", onApprove,
            modifier = Modifier.weight(1f), enabled = !busy, loading = busy,
        )
        SecondaryButton(
            "Отклонить", onReject, modifier = Modifier.weight(1f), enabled = !busy,
        )
    }
}
