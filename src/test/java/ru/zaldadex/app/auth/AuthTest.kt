/*
 * Exercises the login screen: signing in, registering, resetting a password and editing server
 * addresses, then checks the tokens stored in container.tokens. Accounts for sign-in come from
 * otherUser(), so the app's own container stays signed out and on the login screen. Some tests
 * skip the UI and call container.auth, container.tokens or a SessionRefresher directly. They check
 * that TLS failures get no cleartext retry, that a rejected access token is refreshed and that a
 * network failure keeps the session.
 */
package ru.zaldadex.app.auth

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import java.io.IOException
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import ru.zaldadex.app.AppTest
import ru.zaldadex.app.PASSWORD
import ru.zaldadex.app.StandIn
import ru.zaldadex.app.data.remote.AllServersUnreachableException
import ru.zaldadex.app.data.remote.SessionRefresher
import ru.zaldadex.app.search.press

/** Sign-in jobs (LoginScreen, RegisterScreen, AuthViewModel, SessionViewModel) from MainActivity. */
// No size qualifier: with one, a dialog holding a text field never idles (robolectric#8460).
class AuthTest : AppTest() {

    /**
     * A field must carry both the label text and a set-text action, so plain labels with the same
     * text do not match.
     */
    private fun field(label: String) = compose.onNode(hasText(label) and hasSetTextAction())
    private fun type(label: String, text: String) = field(label).performTextInput(text)

    /** The search tab of the main graph is showing. */
    private fun waitMain() = waitText("Куда едем?")

    @Test
    fun logInWithPhoneAndPassword() {
        // The account is registered in another container, so this app still shows the login
        // screen.
        val (_, phone) = otherUser()
        waitText("Войти")
        type("Телефон или логин", phone)
        type("Пароль", PASSWORD)
        press("Войти")
        waitMain()
        assertNotNull(runBlocking { container.tokens.access() })
    }

    @Test
    fun wrongPasswordShowsServersError() {
        val (_, phone) = otherUser()
        waitText("Войти")
        type("Телефон или логин", phone)
        type("Пароль", "wrong-pass-1")
        press("Войти")
        waitText("Неверный телефон или пароль")
        // A rejected login must store no access token.
        assertNull(runBlocking { container.tokens.access() })
    }

    @Test
    fun registerNewAccount() {
        press("Нет аккаунта? Зарегистрироваться")
        waitText("Регистрация")
        type("Имя", "Анна")
        type("Телефон", StandIn.newPhone())
        type("Пароль", PASSWORD)
        // The form's single toggleable node is scrolled into view before the click.
        compose.onNode(isToggleable()).performScrollTo().performClick()
        press("Создать аккаунт")
        waitMain()
        compose.waitUntil(10_000) { container.profile.current.value?.firstName == "Анна" }
    }

    @Test
    fun resetPasswordByEmail() {
        press("Забыли пароль?")
        type("Электронная почта", "anna@example.org")
        press("Прислать ссылку")
        waitText("Письмо отправлено")
    }

    @Test
    fun resetWithoutAtShowsErrorAndStaysOpen() {
        press("Забыли пароль?")
        type("Электронная почта", "anna")
        press("Прислать ссылку")
        waitText("Введите адрес почты")
        waitText("Восстановление пароля")
    }

    @Test
    fun setServerAddresses() {
        waitText("Войти")
        compose.onNodeWithContentDescription("Server settings").performClick()
        waitText("Адрес сервера")
        // Both fields show StandIn.url once they have loaded. Clearing before that point could be
        // overwritten by the late load.
        compose.waitUntil(10_000) { compose.onAllNodes(hasText(StandIn.url)).fetchSemanticsNodes().size == 2 } // both fields loaded
        val other = StandIn.url.replace("127.0.0.1", "localhost")
        field("Внутренний адрес").performTextClearance()
        type("Внутренний адрес", other)
        press("Сохранить")
        // Only the internal address is changed, and the external one must stay as it was.
        compose.waitUntil(10_000) { runBlocking { container.servers.internal.first() } == other }
        assertEquals(StandIn.url, runBlocking { container.servers.external.first() })
    }

    @Test
    fun serverDialogOpensWhenNoServerAnswers() {
        // Both addresses point where no server answers, so the login fails on every address and
        // the app opens the server dialog with its error.
        runBlocking { container.servers.setExternal("http://127.0.0.1:1"); container.servers.setInternal("http://127.0.0.1:1") }
        waitText("Войти")
        type("Телефон или логин", StandIn.newPhone())
        type("Пароль", PASSWORD)
        press("Войти")
        waitText("Адрес сервера")
        waitText("Не удалось подключиться ни к одному серверу", substring = true)
    }

    /** A TLS failure on the external address is not followed by a cleartext try on the internal one. */
    @Test
    fun tlsFailureIsNotResentOverCleartext() {
        val (_, phone) = otherUser()
        // https against a plain-HTTP port makes the TLS handshake fail. The internal address still
        // points at StandIn, yet the login must fail rather than succeed there.
        runBlocking { container.servers.setExternal(StandIn.url.replace("http:", "https:")) } // TLS against a plain-HTTP port
        val login = runBlocking { container.auth.login(phone, PASSWORD) }
        assertTrue(login.exceptionOrNull() is AllServersUnreachableException)
        assertNull(runBlocking { container.tokens.access() })
    }

    @Test
    fun staysSignedInAndLoadsProfile() {
        register("Борис")
        waitMain()
        compose.waitUntil(10_000) { container.profile.current.value?.firstName == "Борис" }
        // The container lives on the Application, which survives an activity recreate, so stored
        // tokens carry the app back to the main screen.
        compose.activityRule.scenario.recreate()
        waitMain()
    }

    @Test
    fun expiredAccessTokenIsRefreshedOnce() {
        register()
        waitMain()
        // Keeps the real refresh token while the access token is replaced with one the server will
        // reject.
        val refresh = runBlocking { container.tokens.refresh() }!!
        runBlocking { container.tokens.save("expired-token", refresh) }
        val me = runBlocking { container.profile.me() }
        assertNotNull(me.getOrNull())
        val fresh = runBlocking { container.tokens.access() }
        assertNotEquals("expired-token", fresh)
        // Both tokens must have changed: the access token is no longer the rejected one, and the
        // refresh token was rotated.
        assertNotEquals(refresh, runBlocking { container.tokens.refresh() })
    }

    /** A refresh that fails on the network keeps the session; only the server's refusal ends it. */
    @Test
    fun refreshNetworkErrorKeepsTheSession() {
        register()
        val (access, refresh) = runBlocking { container.tokens.access() to container.tokens.refresh() }
        // This refresher's network call always throws. freshToken must pass the IOException up and
        // leave the stored refresh token as it was.
        val offline = SessionRefresher(container.tokens) { throw IOException("нет сети") }
        assertTrue(runCatching { runBlocking { offline.freshToken(access) } }.exceptionOrNull() is IOException)
        assertEquals(refresh, runBlocking { container.tokens.refresh() })
    }

    @Test
    fun logOut() {
        register()
        waitMain()
        press("Профиль")
        waitText("всего") // the profile has loaded: the rows below it stop moving
        press("Выйти из аккаунта")
        waitText("Войти")
        // After logging out, no refresh token remains stored.
        assertNull(runBlocking { container.tokens.refresh() })
    }
}
