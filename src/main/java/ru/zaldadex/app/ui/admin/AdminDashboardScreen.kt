/*
 * Shows the admin dashboard. The composable gets an AdminDashboardViewModel built from the app
 * container's admin and adminSession dependencies, then collects its state and draws one of three
 * branches. While loading it shows a spinner. On error it shows a banner whose retry calls load.
 * When data is present it shows cards with marketplace figures, moderation queue counts and the
 * open SOS count.
 */
package ru.zaldadex.app.ui.admin

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.CreationExtras
import androidx.lifecycle.viewmodel.compose.LocalViewModelStoreOwner
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import ru.zaldadex.app.core.design.AppCard
import ru.zaldadex.app.core.design.Dimens
import ru.zaldadex.app.core.design.ErrorBanner
import ru.zaldadex.app.core.design.StatRow
import ru.zaldadex.app.core.util.decimal
import ru.zaldadex.app.di.LocalAppContainer

@Composable
fun AdminDashboardScreen(
    vm: AdminDashboardViewModel = run {
        // ViewModel is created from the app container's dependencies
        val owner = LocalViewModelStoreOwner.current ?: error("Нет владельца ViewModel")
        val app = LocalAppContainer.current
        // remember(app) keeps one initializer lambda across recompositions and rebuilds it only if
        // the container changes. The initializer runs only when the owner holds no instance yet,
        // so later calls reuse the stored ViewModel.
        val initializer: CreationExtras.() -> AdminDashboardViewModel = remember(app) {
            { AdminDashboardViewModel(app.admin, app.adminSession) }
        }
        viewModel<AdminDashboardViewModel>(owner, initializer = initializer)
    },
) {
    // Collection follows the lifecycle, so state updates stop while the screen is below the
    // started state.
    val state by vm.state.collectAsStateWithLifecycle()
    Scaffold { padding ->
        Column(
            Modifier.fillMaxSize().padding(padding).verticalScroll(rememberScrollState()).padding(Dimens.gutter),
            verticalArrangement = Arrangement.spacedBy(Dimens.gap),
        ) {
            Text("Дашборд", style = MaterialTheme.typography.headlineMedium)
            // Branch order decides priority: loading wins over error and data, and error wins over
            // data. If none is set, only the title is drawn.
            when {
                state.loading -> CircularProgressIndicator(Modifier.padding(top = 32.dp))
                state.error != null -> ErrorBanner(state.error!!, onRetry = vm::load)
                state.data != null -> {
                    // A delegated property gets no smart cast, so data checked in the branch
                    // condition is read again with the non-null assertion.
                    val d = state.data!!
                    AppCard {
                        Text("Бронирований за 7 дней", style = MaterialTheme.typography.labelMedium)
                        Text(d.marketplace.bookings7d.toString(), style = MaterialTheme.typography.headlineSmall)
                        Text("Открытых поездок", style = MaterialTheme.typography.labelMedium)
                        Text(d.marketplace.openTrips.toString(), style = MaterialTheme.typography.titleMedium)
                        StatRow("Открытых заявок", d.marketplace.openRequests.toString())
                        StatRow("Поездок за 7 дней", d.marketplace.trips7d.toString())
                        // The value is shown with a trailing percent sign, so it is expected to be
                        // in percent already.
                        StatRow("Заполняемость за 7 дней", "${decimal(d.marketplace.fillRate7dPercent)} %")
                        StatRow("Новых пользователей за 7 дней", d.marketplace.newUsers7d.toString())
                    }
                    AppCard {
                        Text("Очереди модерации", style = MaterialTheme.typography.titleMedium)
                        // Row labels come from the QueueType entries, and each count comes from
                        // the queues field of the same name.
                        StatRow(QueueType.DRIVERS.label, d.queues.drivers.toString())
                        StatRow(QueueType.VEHICLES.label, d.queues.vehicles.toString())
                        StatRow(QueueType.SOS.label, d.queues.sos.toString())
                        StatRow(QueueType.REPORTS.label, d.queues.reports.toString())
                        StatRow(QueueType.FRAUD.label, d.queues.fraud.toString())
                    }
                    AppCard { Text("Безопасность", style = MaterialTheme.typography.titleMedium); StatRow("Открытых SOS", d.safety.sosOpen.toString()) }
                }
            }
        }
    }
}
