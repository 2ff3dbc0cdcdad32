/*
 * Renders the login and registration screens and two dialogs over them, all driven by an
 * `AuthViewModel`'s state flow. Each screen collects `vm.state` and redraws from it. Every text
 * field sends each edit back through a view-model callback, so the field values live in the state
 * rather than in the composables. The only local UI state is the password-visibility toggle and
 * the draft addresses in the server dialog. Dialogs appear and disappear purely by flags in the
 * state, and both screens call `clearPassword` before handing control to the caller's navigation
 * lambda.
 */
package ru.zaldadex.app.ui.auth

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material.icons.filled.Visibility
import androidx.compose.material.icons.filled.VisibilityOff
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Checkbox
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import ru.zaldadex.app.core.design.Dimens
import ru.zaldadex.app.core.design.ErrorBanner
import ru.zaldadex.app.core.design.PrimaryButton
import ru.zaldadex.app.di.appViewModel

/**
 * Entry screen for signing in. By default the view model comes from the `appViewModel` factory
 * with `app.auth`, `app.servers` and `app.tokens`, and a caller can pass another instance instead.
 */
@Composable
fun LoginScreen(
    onRegister: () -> Unit,
    vm: AuthViewModel = appViewModel { _, app -> AuthViewModel(app.auth, app.servers, app.tokens) },
) {
    // Collection pauses while the lifecycle is below STARTED. Through the `by` delegate, `state`
    // is always the latest snapshot, and each emission recomposes the screen.
    val state by vm.state.collectAsStateWithLifecycle()
    // Kept with `remember` rather than in the view model, so the password starts hidden each time
    // the screen enters composition and is not restored after a configuration change.
    var passwordVisible by remember { mutableStateOf(false) }

    // `AlertDialog` draws in its own window, so placing the dialog before the `Scaffold` does not
    // affect layering. It shows for as long as `serverSettingsOpen` stays true.
    if (state.serverSettingsOpen) {
        ServerAddressDialog(
            external = state.externalServer,
            internal = state.internalServer,
            onSave = vm::saveServers,
            onDismiss = vm::closeServerSettings,
        )
    }

    // The dialog receives the same `state.loading` that drives the login button, so a login in
    // progress also disables the reset link's send button.
    if (state.forgotOpen) {
        ForgotPasswordDialog(
            email = state.forgotEmail,
            sent = state.forgotSent,
            loading = state.loading,
            onEmail = vm::onForgotEmail,
            onSend = vm::requestReset,
            onDismiss = vm::closeForgot,
        )
    }

    // The top bar is a plain Row, not an app bar, so `statusBarsPadding` is what keeps the gear
    // below the status bar. In the body, scaffold padding is applied outside the scroll, while the
    // gutter padding is applied inside it and scrolls with the content.
    Scaffold(
        topBar = {
            Row(
                Modifier
                    .fillMaxWidth()
                    .statusBarsPadding(),
                horizontalArrangement = Arrangement.End,
            ) {
                // Only asks the view model to raise the flag. The dialog appears on the next
                // composition once `serverSettingsOpen` becomes true.
                IconButton(onClick = vm::openServerSettings) {
                    Icon(Icons.Default.Settings, contentDescription = "Server settings")
                }
            }
        },
    ) { pad ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(pad)
                .verticalScroll(rememberScrollState())
                // Raise content above the on-screen keyboard.
                .imePadding()
                .padding(Dimens.gutter),
            verticalArrangement = Arrangement.spacedBy(Dimens.gap),
            horizontalAlignment = Alignment.Start,
        ) {
            // Fixed 24dp added on top of the gutter padding and the column's own spacing before
            // the title.
            Spacer(Modifier.height(24.dp))
            Text("С остановки", style = MaterialTheme.typography.displaySmall)
            Text(
                "Совместные поездки от остановки. Попутчики компенсируют часть расходов " +
                    "на топливо — это не такси и никто не зарабатывает.",
                style = MaterialTheme.typography.bodyMedium,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
            // Inside `spacedBy(Dimens.gap)` this spacer is flanked by two gaps, so the space
            // between the description and the first field comes to three times `Dimens.gap`.
            Spacer(Modifier.height(Dimens.gap))

            // Whatever is typed, phone number or login, is stored in `state.phone`. The
            // registration screen reads and writes that same field.
            OutlinedTextField(
                value = state.phone,
                onValueChange = vm::onPhone,
                label = { Text("Телефон или логин") },
                placeholder = { Text("+7 (900) 000-00-00 или user") },
                singleLine = true,
                modifier = Modifier.fillMaxWidth(),
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Phone),
                shape = RoundedCornerShape(Dimens.radiusControl),
            )
            // The visual transformation only masks what is drawn. The value passed to `onPassword`
            // and held in `state.password` is the real text either way.
            OutlinedTextField(
                value = state.password,
                onValueChange = vm::onPassword,
                label = { Text("Пароль") },
                singleLine = true,
                visualTransformation = if (passwordVisible) VisualTransformation.None else PasswordVisualTransformation(),
                trailingIcon = {
                    IconButton(onClick = { passwordVisible = !passwordVisible }) {
                        // The icon reflects the current mode: an open eye while the text is shown,
                        // a crossed eye while it is masked.
                        Icon(
                            if (passwordVisible) Icons.Default.Visibility else Icons.Default.VisibilityOff,
                            contentDescription = "Показать/скрыть пароль",
                        )
                    }
                },
                modifier = Modifier.fillMaxWidth(),
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password),
                shape = RoundedCornerShape(Dimens.radiusControl),
            )

            // The banner is composed only while `state.error` is non-null, and it sits between the
            // fields and the button.
            state.error?.let { ErrorBanner(it) }

            // Whether the button is enabled comes entirely from `state.canLogin`, which the view
            // model computes. The screen itself does no checking of phone or password.
            PrimaryButton(
                text = "Войти",
                onClick = vm::login,
                modifier = Modifier.fillMaxWidth(),
                enabled = state.canLogin,
                loading = state.loading,
            )

            // Only sets `forgotOpen` through the view model. The dialog above renders once the
            // flag is true.
            TextButton(onClick = vm::openForgot, modifier = Modifier.fillMaxWidth()) {
                Text("Забыли пароль?")
            }

            // The password is cleared before navigating. The registration screen reads
            // `state.password`, so where the view model is shared, the sign-in password does not
            // appear there prefilled.
            TextButton(onClick = {
                vm.clearPassword()
                onRegister()
            }, modifier = Modifier.fillMaxWidth()) {
                Text("Нет аккаунта? Зарегистрироваться")
            }
            Spacer(Modifier.height(Dimens.gutter))
        }
    }
}

/**
 * Stateless two-phase dialog. While `sent` is false it shows the email form, and once it is true
 * it shows a confirmation. Every value and action comes from parameters, so the view model owns
 * the email, the phase and the loading flag.
 */
@Composable
private fun ForgotPasswordDialog(
    email: String,
    sent: Boolean,
    loading: Boolean,
    onEmail: (String) -> Unit,
    onSend: () -> Unit,
    onDismiss: () -> Unit,
) {
    // Tapping outside or pressing back calls `onDismiss`, the same callback as the Cancel and
    // Close buttons.
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(if (sent) "Письмо отправлено" else "Восстановление пароля") },
        text = {
            if (sent) {
                // Tells the user the link arrives only if the address is in a profile, lasts an
                // hour and works once. This is the message shown after `sent` turns true.
                Text(
                    "Если такой адрес есть в профиле, на него пришла ссылка. " +
                        "Она действует час и работает один раз.",
                )
            } else {
                Column(verticalArrangement = Arrangement.spacedBy(Dimens.gapSmall)) {
                    Text(
                        "Укажите почту, которую вы вводили при регистрации.",
                    )
                    // Each keystroke goes straight to `onEmail`. The dialog keeps no copy, so the
                    // field shows whatever the view model hands back.
                    OutlinedTextField(
                        value = email,
                        onValueChange = onEmail,
                        label = { Text("Электронная почта") },
                        singleLine = true,
                        modifier = Modifier.fillMaxWidth(),
                        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Email),
                        shape = RoundedCornerShape(Dimens.radiusControl),
                    )
                }
            }
        },
        confirmButton = {
            if (sent) {
                // In the sent phase the dismiss slot is null, so Close is the only button left and
                // it closes the dialog.
                TextButton(onClick = onDismiss) { Text("Закрыть") }
            } else {
                // Disabled only while `loading` is true, which prevents a second request while one
                // is in flight. The email's content is not checked here.
                TextButton(onClick = onSend, enabled = !loading) { Text("Прислать ссылку") }
            }
        },
        dismissButton = if (sent) null else {
            { TextButton(onClick = onDismiss) { Text("Отмена") } }
        },
    )
}

/**
 * Server-address editor that keeps drafts locally and commits them only on Save. The confirm
 * button passes both drafts exactly as typed to `onSave`, leaving any checking to the receiver,
 * while Cancel or dismissal drops them.
 */
@Composable
private fun ServerAddressDialog(
    external: String,
    internal: String,
    onSave: (String, String) -> Unit,
    onDismiss: () -> Unit,
) {
    // Keyed on `external`: edits survive recomposition while the incoming value is unchanged. For
    // example, with incoming "a" the user types "ab" and the draft stays "ab". If the state later
    // supplies "b", the draft resets to "b" and the edit is lost.
    var externalText by remember(external) { mutableStateOf(external) }
    // The same keyed reset applies to the internal address, and each field resets independently of
    // the other.
    var internalText by remember(internal) { mutableStateOf(internal) }

    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text("Адрес сервера") },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(Dimens.gapSmall)) {
                // Tells the user the external address is tried first and the internal one is the
                // fallback. The switching itself happens outside this dialog.
                Text(
                    "Внешний пробуется первым. Если он не отвечает, приложение само " +
                        "переключается на внутренний.",
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
                // Edits stay in `externalText` and reach the view model only through the Save
                // button.
                OutlinedTextField(
                    value = externalText,
                    onValueChange = { externalText = it },
                    label = { Text("Внешний адрес") },
                    placeholder = { Text("https://api.example") },
                    singleLine = true,
                    modifier = Modifier.fillMaxWidth(),
                    shape = RoundedCornerShape(Dimens.radiusControl),
                )
                // The internal address field works the same way, with its own draft.
                OutlinedTextField(
                    value = internalText,
                    onValueChange = { internalText = it },
                    label = { Text("Внутренний адрес") },
                    placeholder = { Text("http://203.0.113.1:8080") },
                    singleLine = true,
                    modifier = Modifier.fillMaxWidth(),
                    shape = RoundedCornerShape(Dimens.radiusControl),
                )
                // Warns that changing the address ends the current session, because tokens from
                // the previous server are meaningless here.
                Text(
                    "Смена адреса выходит из текущей сессии — токены прошлого сервера " +
                        "здесь бессмысленны.",
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
        },
        confirmButton = {
            TextButton(onClick = { onSave(externalText, internalText) }) { Text("Сохранить") }
        },
        dismissButton = {
            TextButton(onClick = onDismiss) { Text("Отмена") }
        },
    )
}

/**
 * Registration form on the same kind of view model. It has no top bar and no gear, yet it still
 * renders the server dialog whenever `serverSettingsOpen` is true in the state.
 */
@Composable
fun RegisterScreen(
    onBack: () -> Unit,
    vm: AuthViewModel = appViewModel { _, app -> AuthViewModel(app.auth, app.servers, app.tokens) },
) {
    val state by vm.state.collectAsStateWithLifecycle()
    // A separate toggle from the login screen's, so the password starts hidden here too.
    var passwordVisible by remember { mutableStateOf(false) }

    if (state.serverSettingsOpen) {
        ServerAddressDialog(
            external = state.externalServer,
            internal = state.internalServer,
            onSave = vm::saveServers,
            onDismiss = vm::closeServerSettings,
        )
    }

    Scaffold { pad ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(pad)
                .verticalScroll(rememberScrollState())
                // Raise content above the on-screen keyboard.
                .imePadding()
                .padding(Dimens.gutter),
            verticalArrangement = Arrangement.spacedBy(Dimens.gap),
            horizontalAlignment = Alignment.Start,
        ) {
            Spacer(Modifier.height(24.dp))
            Text("Регистрация", style = MaterialTheme.typography.headlineMedium)

            // The name goes to `state.firstName` through `onFirstName` and appears only on this
            // screen.
            OutlinedTextField(
                value = state.firstName,
                onValueChange = vm::onFirstName,
                label = { Text("Имя") },
                singleLine = true,
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(Dimens.radiusControl),
            )
            // Shares `state.phone` with the login field, so a value typed there shows here when
            // the view model is shared.
            OutlinedTextField(
                value = state.phone,
                onValueChange = vm::onPhone,
                label = { Text("Телефон") },
                placeholder = { Text("+7 (900) 000-00-00") },
                singleLine = true,
                modifier = Modifier.fillMaxWidth(),
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Phone),
                shape = RoundedCornerShape(Dimens.radiusControl),
            )
            // The supporting line shows `passwordProblem` when it is non-null and the format
            // reminder otherwise. `isError` uses the same null test, so the red styling and the
            // message always switch together.
            OutlinedTextField(
                value = state.password,
                onValueChange = vm::onPassword,
                label = { Text("Пароль") },
                singleLine = true,
                visualTransformation = if (passwordVisible) VisualTransformation.None else PasswordVisualTransformation(),
                trailingIcon = {
                    IconButton(onClick = { passwordVisible = !passwordVisible }) {
                        Icon(
                            if (passwordVisible) Icons.Default.Visibility else Icons.Default.VisibilityOff,
                            contentDescription = "Показать/скрыть пароль",
                        )
                    }
                },
                supportingText = {
                    val reminder = "Латинские буквы и цифры, без пробелов"
                    Text(state.passwordProblem ?: reminder)
                },
                isError = state.passwordProblem != null,
                modifier = Modifier.fillMaxWidth(),
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password),
                shape = RoundedCornerShape(Dimens.radiusControl),
            )
            // Marked optional. Its blankness decides the hint below it.
            OutlinedTextField(
                value = state.email,
                onValueChange = vm::onEmail,
                label = { Text("Электронная почта") },
                supportingText = { Text("Необязательно") },
                singleLine = true,
                modifier = Modifier.fillMaxWidth(),
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Email),
                shape = RoundedCornerShape(Dimens.radiusControl),
            )
            // `isBlank` treats both "" and "   " as no email and shows the warning that the
            // password cannot be recovered. Any non-blank text swaps in the confirmation that
            // reset links will go there.
            Text(
                if (state.email.isBlank()) {
                    "Без почты восстановить пароль будет нельзя: сервис не отправляет SMS."
                } else {
                    "На этот адрес придёт ссылка, если понадобится сменить пароль."
                },
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )

            // Both the row click and the checkbox go through `onConsent`. The row negates
            // `state.consent` from the latest composition, while the checkbox passes its new value
            // directly.
            Row(
                Modifier
                    .fillMaxWidth()
                    // Whole row toggles agreement.
                    .clickable { vm.onConsent(!state.consent) },
                verticalAlignment = Alignment.Top,
            ) {
                Checkbox(checked = state.consent, onCheckedChange = vm::onConsent)
                // The row aligns its children to the top, so a 14dp top padding moves the text
                // down to sit beside the checkbox.
                Text(
                    "Согласен с условиями сервиса и обработкой персональных данных",
                    style = MaterialTheme.typography.bodySmall,
                    modifier = Modifier.padding(top = 14.dp),
                )
            }

            // Same error banner as the login screen, shown only while `state.error` is non-null.
            state.error?.let { ErrorBanner(it) }

            // `state.canRegister` alone enables the button. Consent, password rules and required
            // fields are not rechecked here.
            PrimaryButton(
                text = "Создать аккаунт",
                onClick = vm::register,
                modifier = Modifier.fillMaxWidth(),
                enabled = state.canRegister,
                loading = state.loading,
            )
            // As on the login screen, the password is cleared before `onBack`, so the registration
            // password does not carry over to sign-in.
            TextButton(onClick = {
                vm.clearPassword()
                onBack()
            }, modifier = Modifier.fillMaxWidth()) { Text("Назад ко входу") }
            // Closing gutter-sized space so the last button does not sit flush with the end of the
            // scroll.
            Spacer(Modifier.height(Dimens.gutter))
        }
    }
}
