/*
 * Builds the app's whole Compose navigation. A root composable watches the session's authorization
 * flow and swaps between a login/register graph and the main graph, and both graphs are hosted on
 * the same NavHostController. The main graph sits in a Scaffold whose bottom bar shows passenger
 * or driver tabs, depending on the session's app mode. The bar appears only while the current
 * route is a tab route. Screens are given callbacks that this file wires to navigate or
 * popBackStack, and destinations read their path arguments back through the arg helper on the back
 * stack entry.
 */
package ru.zaldadex.app.ui.nav

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.DirectionsCar
import androidx.compose.material.icons.filled.Message
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import kotlinx.coroutines.launch
import ru.zaldadex.app.data.repo.AppMode
import ru.zaldadex.app.di.LocalAppContainer
import ru.zaldadex.app.di.appViewModel
import ru.zaldadex.app.ui.admin.AdminSection
import ru.zaldadex.app.ui.auth.AuthViewModel
import ru.zaldadex.app.ui.auth.LoginScreen
import ru.zaldadex.app.ui.auth.RegisterScreen
import ru.zaldadex.app.ui.chat.ChatListScreen
import ru.zaldadex.app.ui.chat.ChatScreen
import ru.zaldadex.app.ui.driver.CreateTripScreen
import ru.zaldadex.app.ui.driver.DriverHomeScreen
import ru.zaldadex.app.ui.driver.VehicleFormScreen
import ru.zaldadex.app.ui.profile.DriverDocsScreen
import ru.zaldadex.app.ui.profile.EditProfileScreen
import ru.zaldadex.app.ui.profile.PaymentMethodsScreen
import ru.zaldadex.app.ui.profile.ProfileScreen
import ru.zaldadex.app.ui.rides.MyRidesScreen
import ru.zaldadex.app.ui.search.CreateRequestScreen
import ru.zaldadex.app.ui.search.SearchScreen
import ru.zaldadex.app.ui.search.TripDetailsScreen
import ru.zaldadex.app.ui.settings.NotificationSettingsScreen
import ru.zaldadex.app.ui.stops.StopPickerScreen
import ru.zaldadex.app.ui.trip.ActiveTripScreen
import ru.zaldadex.app.ui.trip.TripCompletedScreen

/** A bottom-bar tab: its route, label and icon. */
data class Tab(val route: String, val title: String, val icon: ImageVector)

/** Нижнее меню (пассажир): Поиск • Поездки • Чаты • Профиль. */
private val passengerTabs = listOf(
    Tab("search", "Поиск", Icons.Default.Search),
    Tab("rides", "Поездки", Icons.Default.DirectionsCar),
    Tab("chats", "Чаты", Icons.Default.Message),
    Tab("profile", "Профиль", Icons.Default.Person),
)

/** Нижнее меню (водитель): Поиск • Мои поездки • Чаты • Профиль. */
private val driverTabs = listOf(
    Tab("search", "Поиск", Icons.Default.Search),
    Tab("driver", "Мои поездки", Icons.Default.DirectionsCar),
    Tab("chats", "Чаты", Icons.Default.Message),
    Tab("profile", "Профиль", Icons.Default.Person),
)

/**
 * Slot values passed into the stops/{slot} route; the picker destination compares against
 * SLOT_PICKUP and treats every other value as the drop-off.
 */
const val SLOT_PICKUP = "pickup"
const val SLOT_DROPOFF = "dropoff"

/**
 * Корневая навигация.
 *  - пока статус авторизации неизвестен, ничего не показываем;
 *  - не авторизован → [AuthFlow], авторизован → [MainFlow].
 */
@Composable
fun AppNav(nav: NavHostController = rememberNavController()) {
    // isAuthorized is a nullable flow, so the when below handles three states rather than two.
    val session = appViewModel { _, app -> SessionViewModel(app.auth, app.profile, app.chatSocket, app.appMode) }
    val authed by session.isAuthorized.collectAsStateWithLifecycle()

    // Both flows receive the same controller, so switching flows hands that controller a different
    // NavHost graph.
    when (authed) {
        null -> Unit
        false -> AuthFlow(nav)
        true -> MainFlow(nav)
    }
}

@Composable
private fun AuthFlow(nav: NavHostController) {
    // Created outside the NavHost, so login and register share this one AuthViewModel within this
    // composition.
    val vm = appViewModel { _, app -> AuthViewModel(app.auth, app.servers, app.tokens) }
    NavHost(navController = nav, startDestination = "auth/login") {
        composable("auth/login") { authLoginContent(nav, vm) }
        composable("auth/register") { authRegisterContent(nav, vm) }
    }
}

@Composable
private fun authLoginContent(nav: NavHostController, vm: AuthViewModel) =
    LoginScreen(onRegister = { nav.navigate("auth/register") }, vm = vm)

/**
 * Register is reached only through login's onRegister, so popping returns to login.
 */
@Composable
private fun authRegisterContent(nav: NavHostController, vm: AuthViewModel) =
    RegisterScreen(onBack = { nav.popBackStack() }, vm = vm)

@Composable
private fun MainFlow(nav: NavHostController) {
    // Same SessionViewModel factory call as in AppNav, used here for its mode flow.
    val session = appViewModel { _, app -> SessionViewModel(app.auth, app.profile, app.chatSocket, app.appMode) }
    val mode by session.mode.collectAsStateWithLifecycle()
    // Набор вкладок зависит от режима приложения
    val isDriver = mode == AppMode.DRIVER

    // For example, mode DRIVER gives driverTabs, whose second tab opens "driver"; any other mode
    // gives passengerTabs with "rides".
    val tabsForMode = if (isDriver) driverTabs else passengerTabs

    val backStack by nav.currentBackStackEntryAsState()
    // Route pattern of the top entry; it is null before the graph has an entry, which keeps the
    // bar hidden.
    val cur = backStack?.destination?.route
    // Нижнее меню показываем только на экранах-вкладках
    val showTabs = cur in (passengerTabs + driverTabs).map { it.route }

    // showTabs checks the routes of both tab lists. So "rides" still shows the bar in driver mode,
    // where no driver tab is then selected.
    Scaffold(
        bottomBar = {
            if (showTabs) {
                NavigationBar {
                    // launchSingleTop keeps a tab that is already on top from stacking a second
                    // copy; restoreState asks the controller to bring back any state saved for
                    // that route.
                    tabsForMode.forEach { tab ->
                        NavigationBarItem(
                            selected = cur == tab.route,
                            onClick = { nav.navigate(tab.route) { launchSingleTop = true; restoreState = true } },
                            icon = { Icon(tab.icon, null) },
                            label = { Text(tab.title) },
                        )
                    }
                }
            }
        }
    ) { inner ->
        Column(Modifier.fillMaxSize().padding(inner)) {
            // Both modes start at "search", which is in both tab lists, so the bar shows on entry.
            NavHost(navController = nav, startDestination = "search") {
                mainGraph(nav)
            }
        }
    }
}

/**
 * Registers every main destination. Back behaviour depends on what each callback pops before it
 * navigates.
 */
private fun NavGraphBuilder.mainGraph(nav: NavHostController) {
    composable("search") {
        SearchScreen(
            onPickFrom = { nav.navigate(Routes.stopPicker(SLOT_PICKUP)) },
            onPickTo = { nav.navigate(Routes.stopPicker(SLOT_DROPOFF)) },
            onOpenTrip = { nav.navigate(Routes.tripDetails(it)) },
            onCreateRequest = { nav.navigate("request/new") },
        )
    }
    composable("rides") {
        val app = LocalAppContainer.current
        val scope = rememberCoroutineScope()
        // onReview opens the completed screen with isDriver false; the active-trip flow passes
        // true instead.
        MyRidesScreen(
            // A booking carries no chat id: its chat is looked up by booking id in the chat list.
            onOpenChat = { bookingId ->
                scope.launch(kotlinx.coroutines.Dispatchers.Main) {
                    // A failed chats() load (getOrNull gives null) and a missing match both fall
                    // back to the chats tab. With a match, the peer's first name, or "Водитель" if
                    // it is null, becomes the route's peer name. The launch runs on Main, where
                    // NavController calls belong, inside a scope that is cancelled when this
                    // destination leaves composition.
                    app.chats.chats().getOrNull()?.find { it.bookingId == bookingId }
                        ?.let { nav.navigate(Routes.chat(it.chatId, it.peer.firstName ?: "Водитель")) }
                        ?: nav.navigate("chats")
                }
            },
            onOpenTrip = { nav.navigate(Routes.activeTrip(it)) },
            onReview = { id -> nav.navigate(Routes.completed(id, false)) },
            onFindRide = { nav.navigate("search") },
            onEditRequest = { nav.navigate("request/new") },
        )
    }
    // Driver tab; publish returns here after a trip is published.
    composable("driver") {
        DriverHomeScreen(
            onCreateTrip = { nav.navigate("publish") },
            onOpenTrip = { nav.navigate(Routes.activeTrip(it)) },
        )
    }
    composable("chats") {
        ChatListScreen(onOpenChat = { chatId, peer -> nav.navigate(Routes.chat(chatId, peer)) })
    }
    composable("profile") {
        // onLoggedOut performs no navigation; MainFlow is left only when AppNav's isAuthorized
        // value stops being true.
        ProfileScreen(
            onAddVehicle = { nav.navigate("vehicle/new") },
            onEditProfile = { nav.navigate("profile/edit") },
            onSettings = { nav.navigate("settings/notifications") },
            onPayments = { nav.navigate("profile/payments") },
            onDriverDocs = { nav.navigate("profile/docs") },
            onOpenAdmin = { nav.navigate("admin") },
            onLoggedOut = {},
        )
    }
    // A missing slot argument falls back to the pickup slot.
    composable("stops/{slot}") { entry ->
        val slot = entry.arg("slot") ?: SLOT_PICKUP
        // The picked stop goes to StopSelectionViewModel rather than back through navigation.
        // Popping then returns to whichever caller opened the picker, search or publish.
        val sel = appViewModel { _, app -> StopSelectionViewModel(app.stopSelection) }
        StopPickerScreen(
            title = if (slot == SLOT_PICKUP) "Откуда едем" else "Куда едем",
            onPicked = { stop ->
                if (slot == SLOT_PICKUP) sel.setPickup(stop) else sel.setDropoff(stop)
                nav.popBackStack()
            },
            onBack = { nav.popBackStack() },
        )
    }
    // A missing tripId becomes an empty string and is passed on as is. onBooked pops first so the
    // details screen is not left beneath "rides". "rides" then lands on whatever was below, for
    // example "search".
    composable("trip/{tripId}") { entry ->
        val tripId = entry.arg("tripId").orEmpty()
        // После бронирования — возвращаемся в «Поездки».
        TripDetailsScreen(
            tripId = tripId,
            onBooked = {
                nav.popBackStack()  // из TripDetails
                nav.navigate("rides")
            },
            onBack = { nav.popBackStack() },
        )
    }
    // Reached from search and from the rides tab's onEditRequest; finishing or leaving both just
    // pop back.
    composable("request/new") {
        CreateRequestScreen(
            onDone = { nav.popBackStack() },
            onBack = { nav.popBackStack() },
        )
    }
    // Uses the same pickup and drop-off slots as search, so both callers share one stop picker
    // destination.
    composable("publish") {
        CreateTripScreen(
            onPickFrom = { nav.navigate(Routes.stopPicker(SLOT_PICKUP)) },
            onPickTo = { nav.navigate(Routes.stopPicker(SLOT_DROPOFF)) },
            onPublished = {
                nav.popBackStack()  // закрыть publish
                // Single top: opened from the driver tab, that entry is reused rather than stacked twice.
                nav.navigate("driver") { launchSingleTop = true }
            },
            onBack = { nav.popBackStack() },
        )
    }
    composable("vehicle/new") {
        VehicleFormScreen(
            onSaved = { nav.popBackStack() },
            onBack = { nav.popBackStack() },
        )
    }
    // With a booking id, the active screen is popped before the completed screen is pushed. For
    // example, the stack driver → active with id "b1" becomes driver → booking/b1/done/true, so
    // done returns to driver.
    composable("trip/{tripId}/active") { entry ->
        val tripId = entry.arg("tripId").orEmpty()
        ActiveTripScreen(
            tripId = tripId,
            onBookingFinished = { bookingId ->
                // ActiveTripScreen отдаёт id завершённой брони (если есть).
                if (bookingId != null) {
                    nav.popBackStack()
                    nav.navigate(Routes.completed(bookingId, true))
                } else {
                    // Без id — просто закрываем экран.
                    nav.popBackStack()
                }
            },
            onOpenChat = { chatId, peer -> nav.navigate(Routes.chat(chatId, peer)) },
            onClose = { nav.popBackStack() },
        )
    }
    // Reached from the rides tab for reviews (isDriver false) and after an active trip ends
    // (isDriver true).
    composable("booking/{bookingId}/done/{isDriver}") { entry ->
        val bookingId = entry.arg("bookingId").orEmpty()
        // toBoolean gives true only for "true" in any letter case; any other text or a missing
        // argument gives false.
        val asDriver = entry.arg("isDriver")?.toBoolean() ?: false
        TripCompletedScreen(
            bookingId = bookingId,
            isDriver = asDriver,
            onDone = { nav.popBackStack() },
        )
    }
    // Settings, edit profile, payments, docs and admin are leaf screens opened from the profile
    // tab; each of their callbacks only pops.
    composable("settings/notifications") {
        NotificationSettingsScreen(onBack = { nav.popBackStack() })
    }
    composable("profile/edit") {
        EditProfileScreen(
            onSaved = { nav.popBackStack() },
            onBack = { nav.popBackStack() },
        )
    }
    composable("profile/payments") {
        PaymentMethodsScreen(onBack = { nav.popBackStack() })
    }
    composable("profile/docs") {
        DriverDocsScreen(
            onSaved = { nav.popBackStack() },
            onBack = { nav.popBackStack() },
        )
    }
    composable("admin") {
        AdminSection(onExit = { nav.popBackStack() })
    }
    // Both path arguments become empty strings when missing.
    composable("chat/{chatId}/{peerName}") { entry ->
        ChatScreen(
            chatId = entry.arg("chatId").orEmpty(),
            peerName = entry.arg("peerName").orEmpty(),
            onClose = { nav.popBackStack() },
        )
    }
}

/**
 * Path arguments are read from the entry's SavedStateHandle, which Navigation fills with the
 * entry's arguments. The generic get is inferred as String from the return type, and an absent key
 * gives null.
 */
private fun NavBackStackEntry.arg(name: String): String? = savedStateHandle.get(name)
