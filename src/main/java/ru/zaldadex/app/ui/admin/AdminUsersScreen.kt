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
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.ImeAction
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import ru.zaldadex.app.core.design.Dimens
import ru.zaldadex.app.core.design.EmptyState
import ru.zaldadex.app.core.design.ErrorBanner
import ru.zaldadex.app.core.design.PrimaryButton
import ru.zaldadex.app.di.appViewModel

@Composable
fun AdminUsersScreen(
    vm: AdminUsersViewModel = appViewModel { _, app -> AdminUsersViewModel(app.admin) },
) {
    // The screen collects state only while its lifecycle is at least STARTED, so no updates arrive
    // in the background.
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
            // The keyboard's Search action and the button below both call search, so either one
            // starts the same lookup.
            OutlinedTextField(
                value = state.query,
                onValueChange = vm::onQueryChange,
                label = { Text("Поиск по номеру или имени") },
                singleLine = true,
                keyboardOptions = KeyboardOptions(imeAction = ImeAction.Search),
                keyboardActions = KeyboardActions(onSearch = { vm.search() }),
                shape = RoundedCornerShape(Dimens.radiusControl),
                modifier = Modifier.fillMaxWidth().padding(vertical = Dimens.gap),
            )
            PrimaryButton(
                text = "Найти",
                onClick = vm::search,
                loading = state.loading,
                modifier = Modifier.fillMaxWidth(),
            )
            // The error banner appears above any results instead of replacing them.
            state.error?.let {
                ErrorBanner(text = it, modifier = Modifier.padding(top = Dimens.gap))
            }
            // The empty message stays hidden while loading and for a blank query. With a non-blank
            // query, it shows whenever results are empty.
            if (!state.loading && state.results.isEmpty() && state.query.isNotBlank()) {
                EmptyState(title = "Никого не нашли", description = "Проверьте номер или имя.")
            }
            // As the last child, the list fills whatever height remains below the controls.
            LazyColumn(
                modifier = Modifier.fillMaxSize(),
                contentPadding = PaddingValues(vertical = Dimens.gap),
                verticalArrangement = Arrangement.spacedBy(Dimens.gap),
            ) {
                // Keys must be unique across results, because LazyColumn throws on a duplicate
                // key. A stable id also keeps item state attached to the same user when the list
                // changes.
                items(state.results, key = { it.id }) { user ->
                    FlatCard(
                        onClick = { vm.showDetail(user) },
                        modifier = Modifier.fillMaxWidth(),
                    ) {
                        Column(modifier = Modifier.fillMaxWidth().padding(Dimens.gap)) {
                            Row(verticalAlignment = Alignment.CenterVertically) {
                                Text(
                                    user.name,
                                    style = MaterialTheme.typography.labelLarge,
                                    modifier = Modifier.weight(1f),
                                )
                                RoleBadge(user.role)
                            }
                            // The list shows the phone through maskPhone rather than printing the
                            // raw E.164 value.
                            Text(maskPhone(user.phoneE164), style = MaterialTheme.typography.bodyMedium)
                            Text(
                                "${user.residentsCount} жильцов · родители ${user.parentsCount}",
                                style = MaterialTheme.typography.bodySmall,
                                color = MaterialTheme.colorScheme.outline,
                            )
                        }
                    }
                }
            }
        }
    }
}
