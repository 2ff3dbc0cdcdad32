/*
 * Renders the profile tab in Compose from ProfileViewModel's state and mode flows, and passes taps
 * to navigation callbacks given by the caller. It reloads on every ON_RESUME. The header, stats
 * and driver cards need a non-null state.me, while the menu rows and logout button are always
 * shown. The mode switcher and the confirmation dialog go through the view model's selectMode,
 * becomeDriver and dismissBecomeDriver. Navigation away after logout happens only when
 * state.loggedOut turns true.
 */
package ru.zaldadex.app.ui.profile

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SegmentedButton
import androidx.compose.material3.SegmentedButtonDefaults
import androidx.compose.material3.SingleChoiceSegmentedButtonRow
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import ru.zaldadex.app.core.design.AppCard
import ru.zaldadex.app.core.design.Dimens
import ru.zaldadex.app.core.design.ErrorBanner
import ru.zaldadex.app.core.design.SecondaryButton
import ru.zaldadex.app.core.design.StatRow
import ru.zaldadex.app.core.util.adminRoleLabel
import ru.zaldadex.app.core.util.asRating
import ru.zaldadex.app.core.util.driverStatusLabel
import ru.zaldadex.app.core.util.plural
import ru.zaldadex.app.core.util.trips
import ru.zaldadex.app.data.repo.AppMode
import ru.zaldadex.app.di.appViewModel

/**
 * The default vm is built through appViewModel from the app's profile, auth and appMode objects;
 * tests or previews can pass their own instance instead.
 */
@Composable
fun ProfileScreen(
    onAddVehicle: () -> Unit,
    onEditProfile: () -> Unit,
    onSettings: () -> Unit,
    onPayments: () -> Unit,
    onDriverDocs: () -> Unit,
    onOpenAdmin: () -> Unit,
    onLoggedOut: () -> Unit,
    vm: ProfileViewModel = appViewModel { _, app -> ProfileViewModel(app.profile, app.auth, app.appMode) },
) {
    // Both flows are collected with collectAsStateWithLifecycle, so collection pauses while the
    // lifecycle is below STARTED and resumes with the latest value.
    val state by vm.state.collectAsStateWithLifecycle()
    val mode by vm.mode.collectAsStateWithLifecycle()

    // Refresh on every visit to this tab (ON_RESUME).
    val lifecycleOwner = androidx.lifecycle.compose.LocalLifecycleOwner.current
    // Keyed on lifecycleOwner, so a new owner removes the old observer and attaches a fresh one.
    // addObserver replays events up to the current state, so an already resumed owner triggers
    // vm.load() on first composition too.
    androidx.compose.runtime.DisposableEffect(lifecycleOwner) {
        val observer = androidx.lifecycle.LifecycleEventObserver { _, event ->
            if (event == androidx.lifecycle.Lifecycle.Event.ON_RESUME) vm.load()
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        // Removing the observer on dispose stops the screen from reloading after it leaves
        // composition, and stops observers piling up if the owner changes.
        onDispose { lifecycleOwner.lifecycle.removeObserver(observer) }
    }

    // The effect restarts whenever loggedOut changes, but it calls onLoggedOut only when the value
    // is true, so an initial false does nothing.
    LaunchedEffect(state.loggedOut) { if (state.loggedOut) onLoggedOut() }

    Scaffold { padding ->
        val me = state.me
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding)
                .verticalScroll(rememberScrollState())
                .padding(Dimens.gutter),
            verticalArrangement = Arrangement.spacedBy(Dimens.gap),
        ) {
            // The error banner sits above everything else and shows even when me is null, so a
            // failed first load is still visible.
            state.error?.let {
                ErrorBanner(it, onDismiss = vm::dismissError)
            }

            if (me != null) {
                // Non-null name parts are joined with a space. Both null, or both empty, gives a
                // blank string, which falls back to "Без имени". For example, firstName "Anna"
                // with lastName null gives "Anna".
                Text(
                    listOfNotNull(me.firstName, me.lastName).joinToString(" ").ifBlank { "Без имени" },
                    style = MaterialTheme.typography.headlineMedium,
                )
                Text(me.phone, color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodyMedium)

                // Profile stats block: rating and total trips.
                Row(
                    horizontalArrangement = Arrangement.spacedBy(Dimens.gutter),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // The rating column and its count of ratings appear only when a rating exists;
                    // otherwise the row holds just the trips column.
                    if (me.rating != null) {
                        Column {
                            Text(
                                "★ ${me.rating.asRating()}",
                                color = MaterialTheme.colorScheme.tertiary,
                                style = MaterialTheme.typography.titleLarge,
                            )
                            Text(
                                "${me.ratingCount} ${plural(me.ratingCount, "оценка", "оценки", "оценок")}",
                                color = MaterialTheme.colorScheme.onSurfaceVariant,
                                style = MaterialTheme.typography.labelSmall,
                            )
                        }
                    }
                    Column {
                        // The total adds both roles, so 4 rides as a rider plus 6 as a driver are
                        // passed to trips() as 10.
                        Text(
                            trips(me.tripsAsRider + me.tripsAsDriver),
                            style = MaterialTheme.typography.titleLarge,
                        )
                        Text(
                            "всего",
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            style = MaterialTheme.typography.labelSmall,
                        )
                    }
                }

                // The switcher is disabled while becomingDriver is true, so no second mode change
                // can start during that request.
                ModeSwitcher(
                    mode = mode,
                    enabled = !state.becomingDriver,
                    onSelect = vm::selectMode,
                )

                // This hint shows only to users who are not drivers yet. Its text switches to a
                // progress message while becomingDriver is set.
                if (!me.isDriver) {
                    Text(
                        if (state.becomingDriver) "Включаем режим водителя…" else
                            "Сами за рулём? Режим водителя включается один раз — дальше переключайтесь здесь в любой момент.",
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.bodySmall,
                    )
                }

                // This section follows the selected mode, not me.isDriver, so me.driver may be
                // null here. Each field then falls back to "—". The car count shows "—" for a
                // missing driver or list, and "0" for an empty list.
                if (mode == AppMode.DRIVER) {
                    AppCard {
                        StatRow("Рейтинг", me.rating?.asRating() ?: "—")
                        StatRow("Статус", me.driver?.let { driverStatusLabel(it.status) } ?: "—")
                        StatRow("Автомобилей", me.driver?.vehicles?.size?.toString() ?: "—", emphasize = true)
                    }
                    // There is one card per vehicle. With no vehicles, no cards are drawn, but the
                    // add button below still shows.
                    me.driver?.vehicles?.forEach { v ->
                        AppCard {
                            StatRow("Автомобиль", v.title)
                            StatRow("Гос. номер", v.plate)
                            StatRow("Цвет", v.color ?: "—")
                        }
                    }
                    SecondaryButton("Добавить автомобиль", onAddVehicle, Modifier.fillMaxWidth())
                }
            }

            // Everything from here down sits outside the me check, so navigation and logout stay
            // usable while the profile is loading or after it fails.
            HorizontalDivider(color = MaterialTheme.colorScheme.outlineVariant)

            MenuRow("Редактировать профиль", onEditProfile)
            MenuRow("Уведомления и радиус", onSettings)
            MenuRow("Расчёты", onPayments)
            // The documents row follows the mode like the driver cards. Its note gets a nullable
            // status, because me or me.driver may be missing.
            if (mode == AppMode.DRIVER) {
                MenuRow(
                    title = "Водительские документы",
                    onClick = onDriverDocs,
                    note = driverStatusLabel(me?.driver?.status),
                )
            }
            // The moderation entry appears only when the user has an admin role, and the role
            // label is shown as its note.
            me?.adminRole?.let { role ->
                MenuRow("Модерация", onOpenAdmin, note = adminRoleLabel(role))
            }

            Spacer(Modifier.height(Dimens.gutter))
            // Logout only calls the view model. Leaving the screen happens through the loggedOut
            // effect above, once that flag turns true.
            TextButton(onClick = vm::logout) { Text("Выйти из аккаунта") }
            Spacer(Modifier.height(Dimens.gutter))
        }
    }

    // The dialog sits outside the Scaffold and depends only on showBecomeDriver. Tapping
    // outside it and pressing "Отмена" both call dismissBecomeDriver.
    if (state.showBecomeDriver) {
        // Confirming only calls becomeDriver. The dialog stays on screen as long as
        // showBecomeDriver stays true.
        AlertDialog(
            onDismissRequest = vm::dismissBecomeDriver,
            title = { Text("Включить режим водителя?") },
            text = {
                Text(
                    "Вы сможете создавать поездки, управлять автомобилями и стать " +
                        "доступным для пассажиров. Переключаться между ролью " +
                        "пассажира и водителя можно в любой момент — на этом " +
                        "ознакомительном этапе заявка не нужна.",
                )
            },
            confirmButton = {
                TextButton(onClick = vm::becomeDriver) { Text("Включить") }
            },
            dismissButton = {
                TextButton(onClick = vm::dismissBecomeDriver) { Text("Отмена") }
            },
        )
    }
}

/**
 * Draws two segments in a fixed order: passenger, then driver. Passing each index and the option
 * count to itemShape rounds only the outer corners of the first and last segments. A segment is
 * selected when its value equals mode. Tapping the selected segment still calls onSelect.
 */
@Composable
private fun ModeSwitcher(
    mode: AppMode,
    enabled: Boolean,
    onSelect: (AppMode) -> Unit,
) {
    val options = listOf(AppMode.PASSENGER to "Я пассажир", AppMode.DRIVER to "Я за рулём")
    SingleChoiceSegmentedButtonRow(modifier = Modifier.fillMaxWidth()) {
        options.forEachIndexed { index, (value, label) ->
            SegmentedButton(
                selected = mode == value,
                onClick = { onSelect(value) },
                shape = SegmentedButtonDefaults.itemShape(index, options.size),
                enabled = enabled,
                label = { Text(label) },
            )
        }
    }
}

/**
 * The whole row is one clickable Surface. SpaceBetween pushes the title column to the left and the
 * "›" marker to the right. The optional note adds a smaller second line under the title and is
 * skipped when it is null.
 */
@Composable
private fun MenuRow(title: String, onClick: () -> Unit, note: String? = null) {
    Surface(
        onClick = onClick,
        modifier = Modifier.fillMaxWidth(),
        color = MaterialTheme.colorScheme.surface,
    ) {
        Row(
            Modifier.fillMaxWidth().padding(vertical = Dimens.gap),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Column {
                Text(title, style = MaterialTheme.typography.titleMedium)
                note?.let {
                    Text(it, color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.bodySmall)
                }
            }
            Text("›", color = MaterialTheme.colorScheme.outline, style = MaterialTheme.typography.titleLarge)
        }
    }
}
