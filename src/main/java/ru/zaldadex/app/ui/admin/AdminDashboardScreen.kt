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
import ru.zaldadex.app.di.LocalAppContainer

@Composable
fun AdminDashboardScreen(
    vm: AdminDashboardViewModel = run {
        // ViewModel is created from the app container's dependencies
        val owner = LocalViewModelStoreOwner.current ?: error("Нет владельца ViewModel")
        val app = LocalAppContainer.current
        // Keyed on the container so the same initializer lambda is kept across recompositions
        // while the container is unchanged.
        val initializer: CreationExtras.() -> AdminDashboardViewModel = remember(app) {
            { AdminDashboardViewModel(app.admin, app.adminSession) }
        }
        // The initializer runs only when the owner's store holds no AdminDashboardViewModel yet;
        // later recompositions and a later container get the existing instance.
        viewModel<AdminDashboardViewModel>(owner, initializer = initializer)
    },
) {
    val state by vm.state.collectAsStateWithLifecycle()
    Scaffold { padding ->
        Column(
            Modifier.fillMaxSize().padding(padding).verticalScroll(rememberScrollState()).padding(Dimens.gutter),
            verticalArrangement = Arrangement.spacedBy(Dimens.gap),
        ) {
            Text("Дашборд", style = MaterialTheme.typography.headlineMedium)
            // Branch order sets priority: loading hides any error or data, and an error hides
            // data. If none is set, only the heading shows.
            when {
                state.loading -> CircularProgressIndicator(Modifier.padding(top = 32.dp))
                // State is a delegated property, so smart casts don't apply and the null check
                // must be repeated with !!.
                state.error != null -> ErrorBanner(state.error!!, onRetry = vm::load)
                state.data != null -> {
                    val d = state.data!!
                    AppCard {
                        Text("Новых заявок (сегодня)", style = MaterialTheme.typography.labelMedium)
                        Text(d.newApplicationsToday.toString(), style = MaterialTheme.typography.headlineSmall)
                        Text("Всего новых заявок", style = MaterialTheme.typography.labelMedium)
                        Text(d.totalNewApplications.toString(), style = MaterialTheme.typography.titleMedium)
                    }
                    AppCard { Text("Заявок по статусам", style = MaterialTheme.typography.titleMedium); StatusCountsBlock(d.applicationStatuses) }
                    AppCard { Text("Заморожено средств", style = MaterialTheme.typography.titleMedium); FrozenBlock(d) }
                }
            }
        }
    }
}
