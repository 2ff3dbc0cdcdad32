/*
 * Three settings screens share this file, and each reads its view model's state flow through
 * collectAsStateWithLifecycle. EditProfileScreen binds the name and e-mail fields to
 * EditProfileViewModel setters, loads the data once on entry and calls onSaved automatically when
 * the saved flag turns true. PaymentMethodsScreen is static text with no view model.
 * DriverDocsScreen sends the license fields to DriverDocsViewModel and, after a successful submit,
 * replaces its buttons with a confirmation; it navigates away only when the user presses the
 * confirmation button. Each editable field is controlled, so typed text appears only after the
 * view model publishes new state.
 */
@file:OptIn(ExperimentalMaterial3Api::class)

package ru.zaldadex.app.ui.profile

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import ru.zaldadex.app.core.design.Dimens
import ru.zaldadex.app.core.design.ErrorBanner
import ru.zaldadex.app.core.design.PrimaryButton
import ru.zaldadex.app.core.design.SecondaryButton
import ru.zaldadex.app.di.appViewModel

/**
 * Редактирование профиля: имя, фамилия, e-mail. Телефон показываем, но не меняем:
 * это логин.
 */
@Composable
fun EditProfileScreen(
    onSaved: () -> Unit,
    onBack: () -> Unit,
    vm: EditProfileViewModel = appViewModel { _, app -> EditProfileViewModel(app.profile, app.auth) },
) {
    // Collection pauses while the lifecycle is below STARTED, and every new state object
    // recomposes the whole form.
    val state by vm.state.collectAsStateWithLifecycle()
    // The dialog flag lives only in composition through remember, not in the view model, so it is
    // lost if the screen is recreated.
    val confirmDelete = remember { mutableStateOf(false) }

    // Данные подгружаем при входе на экран.
    LaunchedEffect(Unit) { vm.load() }

    // Keyed on state.saved, so the effect reruns only when the flag changes. A false-to-true
    // change calls onSaved once, and later recompositions with saved still true do not call it
    // again. If saved is already true on first composition, onSaved runs immediately.
    LaunchedEffect(state.saved) { if (state.saved) onSaved() }

    Scaffold(
        topBar = { TopAppBar(title = { Text("Редактировать профиль") }, navigationIcon = { TextButton(onClick = onBack) { Text("Назад") } }) },
    ) { padding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding)
                .verticalScroll(rememberScrollState())
                .imePadding()
                .padding(Dimens.gutter),
            verticalArrangement = Arrangement.spacedBy(Dimens.gap),
        ) {
            // The field shows state.firstName and hands each edit to setFirstName. If the view
            // model does not store the new value, the field keeps showing the old text.
            OutlinedTextField(state.firstName, { vm.setFirstName(it) }, label = { Text("Имя") }, modifier = Modifier.fillMaxWidth(), singleLine = true, shape = RoundedCornerShape(Dimens.radiusControl))
            OutlinedTextField(state.lastName, { vm.setLastName(it) }, label = { Text("Фамилия") }, modifier = Modifier.fillMaxWidth(), singleLine = true, shape = RoundedCornerShape(Dimens.radiusControl))
            OutlinedTextField(state.email, { vm.setEmail(it) }, label = { Text("Электронная почта") }, modifier = Modifier.fillMaxWidth(), singleLine = true, keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Email), shape = RoundedCornerShape(Dimens.radiusControl))
            // The empty onValueChange together with enabled = false makes the phone display-only,
            // which matches the hint text below it.
            OutlinedTextField(state.phone, {}, label = { Text("Телефон") }, modifier = Modifier.fillMaxWidth(), singleLine = true, enabled = false, shape = RoundedCornerShape(Dimens.radiusControl))
            Text("Телефон — это ваш логин. Чтобы сменить номер, напишите в поддержку.", color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)

            // The banner is composed only while state.error is non-null.
            state.error?.let { ErrorBanner(it) }
            PrimaryButton("Сохранить", { vm.save() }, modifier = Modifier.fillMaxWidth(), loading = state.saving)

            Spacer(Modifier.height(Dimens.gutter))
            // This button only opens the confirmation dialog, and nothing is deleted here.
            TextButton(onClick = { confirmDelete.value = true }) {
                Text("Удалить аккаунт", color = MaterialTheme.colorScheme.error)
            }
            Spacer(Modifier.height(Dimens.gutter))

        }

        // The dialog sits outside the scrolling Column but inside the Scaffold content, so
        // scrolling does not move it.
        if (confirmDelete.value) {
            // On confirm, the flag is cleared before deleteAccount is called, so the dialog closes
            // whatever the call's outcome. Cancel and an outside tap or back press only clear the
            // flag.
            AlertDialog(
                onDismissRequest = { confirmDelete.value = false },
                confirmButton = { TextButton(onClick = { confirmDelete.value = false; vm.deleteAccount() }) { Text("Удалить", color = MaterialTheme.colorScheme.error) } },
                dismissButton = { TextButton(onClick = { confirmDelete.value = false }) { Text("Отмена") } },
                title = { Text("Удалить аккаунт?") },
                text = { Text("Это закроет ваш аккаунт, и вы выйдете из приложения. Вернуть это действие будет нельзя.") },
            )
        }
    }
}

/** Способы оплаты. */
@Composable
fun PaymentMethodsScreen(onBack: () -> Unit) {
    // No view model or state is used here, so the screen always shows the same single cash-payment
    // card.
    Scaffold(
        topBar = { TopAppBar(title = { Text("Способы оплаты") }, navigationIcon = { TextButton(onClick = onBack) { Text("Назад") } }) },
    ) { padding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding)
                .verticalScroll(rememberScrollState())
                .padding(Dimens.gutter),
            verticalArrangement = Arrangement.spacedBy(Dimens.gap),
        ) {
            Surface(
                modifier = Modifier.fillMaxWidth(),
                color = MaterialTheme.colorScheme.tertiaryContainer,
                shape = RoundedCornerShape(Dimens.radiusControl),
            ) {
                // The fixed 6.dp spacing keeps the title and its description closer together than
                // the Dimens.gap spacing between cards.
                Column(modifier = Modifier.padding(Dimens.gutter), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                    Text("Наличными", style = MaterialTheme.typography.titleMedium)
                    Text("Оплата при встрече. Сейчас это основной способ оплаты в приложении", color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
                }
            }
        }
    }
}

/** Ввод водительских документов: номер ВУ и дата выдачи. */
@Composable
fun DriverDocsScreen(
    onSaved: () -> Unit,
    onBack: () -> Unit,
    vm: DriverDocsViewModel = appViewModel { _, app -> DriverDocsViewModel(app.profile) },
) {
    // The state is collected the same way as on the profile screen, and each field edit returns
    // through a view model callback.
    val s by vm.state.collectAsStateWithLifecycle()
    Scaffold(
        topBar = { TopAppBar(title = { Text("Мои документы") }, navigationIcon = { TextButton(onClick = onBack) { Text("Назад") } }) },
    ) { padding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding)
                .verticalScroll(rememberScrollState())
                .imePadding()
                .padding(Dimens.gutter),
            verticalArrangement = Arrangement.spacedBy(Dimens.gap),
        ) {
            // The text is passed to onLicenseNumber as typed, so any trimming or formatting is up
            // to the view model.
            OutlinedTextField(s.licenseNumber, { vm.onLicenseNumber(it) }, label = { Text("Номер водительских прав") }, modifier = Modifier.fillMaxWidth(), singleLine = true, shape = RoundedCornerShape(Dimens.radiusControl))
            // The date is a plain string. The placeholder shows the expected year-month-day order,
            // and checking it is left to s.isValid.
            OutlinedTextField(s.issuedAt, { vm.onIssuedAt(it) }, label = { Text("Дата выдачи") }, placeholder = { Text("гггг-мм-дд") }, modifier = Modifier.fillMaxWidth(), singleLine = true, keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number), shape = RoundedCornerShape(Dimens.radiusControl))

            Surface(
                modifier = Modifier.fillMaxWidth(),
                color = MaterialTheme.colorScheme.tertiaryContainer,
                shape = RoundedCornerShape(Dimens.radiusControl),
            ) {
                Text("На следующих экранах добавите свое фото и фото начальной и конечной страницы прав. Эти данные нужны для быстрой проверки. Мы не показываем их другим пользователям.", modifier = Modifier.padding(Dimens.gutter), color = MaterialTheme.colorScheme.onSurface, style = MaterialTheme.typography.bodyMedium)
            }

            // Submit errors appear above the buttons and do not clear the entered fields.
            s.error?.let { ErrorBanner(it) }

            // When s.saved is true, the submit and back buttons are replaced by a confirmation
            // message. Unlike the profile screen, onSaved runs only when the user presses the
            // confirmation button.
            if (s.saved) {
                // The fixed text is shown only when the view model supplies no message of its own.
                Text(s.message ?: "Документы отправлены на проверку.", color = MaterialTheme.colorScheme.primary, style = MaterialTheme.typography.titleMedium)
                PrimaryButton("Понятно", onSaved, modifier = Modifier.fillMaxWidth())
            } else {
                // Submit stays disabled until isValid passes, and loading reflects an ongoing
                // save.
                PrimaryButton(
                    "Отправить на проверку",
                    { vm.submit() },
                    modifier = Modifier.fillMaxWidth(),
                    enabled = s.isValid,
                    loading = s.saving,
                )
                // This does the same as the top-bar back button, giving a second exit at the
                // bottom of the form.
                SecondaryButton("Назад", onBack, modifier = Modifier.fillMaxWidth())
            }

            // The trailing spacer sits inside the scrolled column, so the last button can scroll
            // clear of the bottom edge.
            Spacer(Modifier.height(Dimens.gutter))
        }
    }
}
