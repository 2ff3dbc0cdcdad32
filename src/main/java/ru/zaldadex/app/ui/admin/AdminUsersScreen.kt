/*
 * Renders an admin user search from the view model's state. The text field feeds onQuery, and both
 * the keyboard search action and the button call search. Results appear as cards, and tapping one
 * calls showDetail, which opens the detail dialog whenever state.detail is non-null. The dialog's
 * buttons run block or unblock and then clear detail with showDetail(null).
 */
package ru.zaldadex.app.ui.admin

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import ru.zaldadex.app.core.design.AppCard
import ru.zaldadex.app.core.design.Dimens
import ru.zaldadex.app.core.design.EmptyState
import ru.zaldadex.app.core.design.ErrorBanner
import ru.zaldadex.app.core.design.PrimaryButton
import ru.zaldadex.app.core.util.decimal
import ru.zaldadex.app.data.remote.AdminUserDto
import ru.zaldadex.app.di.appViewModel

/**
 * The default view model is built through appViewModel from app.admin, so callers only pass vm to
 * substitute their own, for example in tests or previews.
 */
@Composable
fun AdminUsersScreen(
    vm: AdminUsersViewModel = appViewModel { _, app -> AdminUsersViewModel(app.admin) },
) {
    // Collection follows the lifecycle, and any new state object recomposes everything below that
    // reads from it.
    val state by vm.state.collectAsStateWithLifecycle()

    Scaffold { padding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding)
                .padding(Dimens.gutter),
        ) {
            Text("Пользователи", style = MaterialTheme.typography.headlineMedium)
            Spacer(Modifier.height(Dimens.gap))
            // Each keystroke goes to onQuery, while searching waits for the IME Search key or the
            // button, so typing alone does not call search.
            OutlinedTextField(
                value = state.query,
                onValueChange = vm::onQuery,
                label = { Text("Поиск по номеру или имени") },
                singleLine = true,
                keyboardOptions = KeyboardOptions(imeAction = ImeAction.Search),
                keyboardActions = KeyboardActions(onSearch = { vm.search() }),
                shape = RoundedCornerShape(Dimens.radiusControl),
                modifier = Modifier.fillMaxWidth().padding(vertical = Dimens.gap),
            )
            // Same action as the keyboard search; the loading flag lets the button show progress
            // while a search runs.
            PrimaryButton(
                text = "Найти",
                onClick = vm::search,
                loading = state.loading,
                modifier = Modifier.fillMaxWidth(),
            )
            // The banner is independent of results, so an error and an older result list can be on
            // screen together.
            state.error?.let {
                ErrorBanner(message = it, modifier = Modifier.padding(top = Dimens.gap))
            }
            // All three conditions must hold: a blank query shows nothing, and a running search
            // hides the message. For example, query "Ivan" with loading false and no results shows
            // the empty state.
            if (!state.loading && state.results.isEmpty() && state.query.isNotBlank()) {
                EmptyState(title = "Никого не нашли", message = "Проверьте номер или имя.")
            }
            LazyColumn(
                modifier = Modifier.fillMaxSize(),
                contentPadding = PaddingValues(vertical = Dimens.gap),
                verticalArrangement = Arrangement.spacedBy(Dimens.gap),
            ) {
                // Keying by id keeps each card's identity when results reload; ids must be unique
                // within a list, because LazyColumn rejects duplicate keys.
                items(state.results, key = { it.id }) { user ->
                    AppCard(
                        onClick = { vm.showDetail(user) },
                        modifier = Modifier.fillMaxWidth(),
                    ) {
                        Column(modifier = Modifier.fillMaxWidth().padding(Dimens.gap)) {
                            Row(verticalAlignment = Alignment.CenterVertically) {
                                Text(
                                    displayName(user),
                                    style = MaterialTheme.typography.labelLarge,
                                    modifier = Modifier.weight(1f),
                                )
                                // Blocked status wins over role. A driver whose status is
                                // "blocked" shows "Заблокирован", and only an unblocked user is
                                // labelled driver or passenger by isDriver.
                                RoleBadge(if (user.status == "blocked") "Заблокирован" else if (user.isDriver) "Водитель" else "Пассажир")
                            }
                            // The list shows the phone through maskPhone rather than printing the
                            // raw value.
                            Text(maskPhone(user.phone), style = MaterialTheme.typography.bodyMedium)
                            // Missing trip counts print as 0, so null and zero look the same.
                            Text(
                                "Поездок водителем ${user.tripsAsDriver ?: 0} · пассажиром ${user.tripsAsRider ?: 0}",
                                style = MaterialTheme.typography.bodySmall,
                                color = MaterialTheme.colorScheme.outline,
                            )
                        }
                    }
                }
            }
        }
    }
    // The dialog is placed outside the Scaffold and depends only on state.detail, not on whether
    // that user is still in results.
    state.detail?.let { user -> UserDetailDialog(user, vm) }
}

/**
 * Non-null name parts are joined with a space. firstName "Ivan" with a null lastName gives "Ivan".
 * Both null, or only blank parts, give a blank string, which falls back to "Без имени".
 */
private fun displayName(user: AdminUserDto) =
    listOfNotNull(user.firstName, user.lastName).joinToString(" ").ifBlank { "Без имени" }

/** Keeps the country code and operator prefix and the last two digits. */
fun maskPhone(phone: String): String =
    if (phone.length <= 7) phone else phone.take(5) + "•".repeat(phone.length - 7) + phone.takeLast(2)

/**
 * A small pill label used for the role or status text on each result card.
 */
@Composable
fun RoleBadge(role: String) {
    Surface(color = MaterialTheme.colorScheme.secondaryContainer, shape = RoundedCornerShape(Dimens.radiusControl)) {
        Text(role, style = MaterialTheme.typography.labelSmall, modifier = Modifier.padding(horizontal = Dimens.gapSmall, vertical = 2.dp))
    }
}

/** The user card opened by showDetail: block or unblock, then the search reloads. */
@Composable
private fun UserDetailDialog(user: AdminUserDto, vm: AdminUsersViewModel) {
    // Dismissing clears detail. Both buttons are always offered whatever the current status. Each
    // button runs its action first and then closes the dialog by clearing detail.
    AlertDialog(
        onDismissRequest = { vm.showDetail(null) },
        title = { Text(displayName(user)) },
        text = {
            Column {
                // Unlike the list, the dialog prints the full phone number.
                Text(user.phone)
                Text("Статус: ${user.status}")
                // The rating line appears only when rating is non-null, and a missing ratingCount
                // prints as 0.
                user.rating?.let { Text("Рейтинг ${decimal(it)} (${user.ratingCount ?: 0})") }
            }
        },
        confirmButton = {
            TextButton(onClick = { vm.block(user.id, "Решение модератора"); vm.showDetail(null) }) { Text("Заблокировать") }
        },
        dismissButton = {
            TextButton(onClick = { vm.unblock(user.id); vm.showDetail(null) }) { Text("Разблокировать") }
        },
    )
}
