/*
 * Guards the admin area behind an access check and then shows a three-tab admin interface.
 * AdminGate builds an AdminGateViewModel from the app's admin, auth and adminSession objects,
 * collects its state, and picks a screen by access value: a spinner, a denial screen, an error
 * banner with retry, or the tabbed flow. AdminMainFlow shares one NavHostController between the
 * bottom bar and the NavHost. The bar reads the current route to mark the selected tab. The tab
 * routes in adminTabs must match the destination strings in the NavHost.
 */
package ru.zaldadex.app.ui.admin

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Assignment
import androidx.compose.material.icons.filled.Dashboard
import androidx.compose.material.icons.filled.People
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import ru.zaldadex.app.core.design.Dimens
import ru.zaldadex.app.core.design.ErrorBanner
import ru.zaldadex.app.core.design.PrimaryButton
import ru.zaldadex.app.di.appViewModel

/**
 * List order sets the bar order, and the first entry is the start destination. A route that
 * differs from its NavHost string would leave that tab unable to show as selected.
 */
private val adminTabs = listOf(
    AdminTab("admin/dashboard", "Дашборд", Icons.Default.Dashboard),
    AdminTab("admin/queues", "Очереди", Icons.Default.Assignment),
    AdminTab("admin/users", "Пользователи", Icons.Default.People),
)

/**
 * Админ-раздел: сначала проверяет доступ, затем показывает вкладки администратора.
 */
@Composable
fun AdminSection(onExit: () -> Unit) {
    AdminGate(onExit = onExit)
}

@Composable
private fun AdminGate(onExit: () -> Unit) {
    // The first lambda argument is ignored; the view model is built only from app-level
    // dependencies.
    val vm: AdminGateViewModel = appViewModel { _, app -> AdminGateViewModel(app.admin, app.auth, app.adminSession) }
    // Collection pauses while the lifecycle is below STARTED, so state updates are picked up on
    // return.
    val state by vm.state.collectAsStateWithLifecycle()
    when (state.access) {
        AdminAccess.CHECKING -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) { CircularProgressIndicator() }
        AdminAccess.DENIED -> NotAdminScreen(onExit)
        AdminAccess.ERROR -> Box(Modifier.fillMaxSize().padding(Dimens.gutter), contentAlignment = Alignment.Center) {
            // Uses the fallback text when state.error is null; retry re-runs vm.check.
            ErrorBanner(state.error ?: "Не удалось проверить доступ", onRetry = vm::check)
        }
        // The flow is composed only while access is GRANTED; if access changes, it leaves
        // composition and its NavController is recreated next time.
        AdminAccess.GRANTED -> AdminMainFlow()
    }
}

@Composable
private fun NotAdminScreen(onExit: () -> Unit) {
    Column(
        Modifier.fillMaxSize().padding(Dimens.gutter),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text("Доступ закрыт", style = MaterialTheme.typography.headlineSmall)
        Text(
            "У вашего аккаунта нет роли в таблице admins — возможно, её только что отозвали. " +
                "Выдать роль можно через psql, см. README бэкенда.",
            modifier = Modifier.padding(top = Dimens.gapSmall, bottom = Dimens.gutter),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodyMedium,
        )
        PrimaryButton("Назад", onClick = onExit)
    }
}

@Composable
private fun AdminMainFlow(nav: NavHostController = rememberNavController()) {
    val backStack by nav.currentBackStackEntryAsState()
    // Null until the NavHost has set its graph, so no tab is selected on the first frame.
    val currentRoute = backStack?.destination?.route
    Scaffold(
        bottomBar = {
            NavigationBar {
                adminTabs.forEach { tab ->
                    NavigationBarItem(
                        selected = currentRoute == tab.route,
                        onClick = {
                            if (currentRoute != tab.route) {
                                nav.navigate(tab.route) { launchSingleTop = true }
                            }
                        },
                        icon = { Icon(tab.icon, contentDescription = tab.label) },
                        label = { Text(tab.label) },
                    )
                }
            }
        },
    ) { padding ->
        Column(Modifier.fillMaxSize().padding(padding)) {
            // Because the start route comes from adminTabs, reordering that list changes which
            // screen opens first.
            NavHost(navController = nav, startDestination = adminTabs.first().route) {
                composable("admin/dashboard") { AdminDashboardScreen() }
                composable("admin/queues") { AdminQueuesScreen() }
                composable("admin/users") { AdminUsersScreen() }
            }
        }
    }
}
