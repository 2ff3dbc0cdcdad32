/*
 * Drives the profile area of the running app with Compose UI tests and checks each result through
 * the app container's repositories: profile, bookings, trips, settings, auth and a separate admin
 * session. Each test signs up first and waits for the first profile load. It then navigates from
 * the Profile tab through openProfile, which waits for the loaded profile before it scrolls to a
 * row and clicks it. Settings tests find switches by their position among all toggleable nodes, so
 * they depend on the order of the switches on that screen.
 */
package ru.zaldadex.app.profile

import androidx.compose.ui.test.assertIsOff
import androidx.compose.ui.test.assertIsOn
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isOff
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.annotation.Config
import ru.zaldadex.app.AppTest
import ru.zaldadex.app.PASSWORD
import ru.zaldadex.app.data.remote.UpdateSettingsRequest
import ru.zaldadex.app.data.repo.AppMode
import ru.zaldadex.app.rides.adminApp
import ru.zaldadex.app.rides.book
import ru.zaldadex.app.rides.makeDriver
import ru.zaldadex.app.rides.publish
import ru.zaldadex.app.rides.tab
import ru.zaldadex.app.rides.tap
import ru.zaldadex.app.rides.waitFor

/** Profile, edit profile, driver documents, payment methods, notification settings. */
@Config(qualifiers = "w411dp-h2000dp")
class ProfileTest : AppTest() {

    /** Registers and waits for the session's first profile load (so it cannot overwrite what follows). */
    private fun signedUp(first: String = "Тест"): String =
        register(first).also { waitFor { container.profile.current.value != null } }

    /**
     * Reads the signed-in user's profile straight from the repository, blocking, and throws if the
     * call fails; tests use it to check what was stored, not only what is shown.
     */
    private fun me() = runBlocking { container.profile.me().getOrThrow() }
    /**
     * Counts nodes showing exactly [text] in the unmerged tree, so text inside merged rows is
     * counted too; an assertion of 0 proves the text is absent.
     */
    private fun count(text: String) = compose.onAllNodesWithText(text, useUnmergedTree = true).fetchSemanticsNodes().size
    /**
     * Finds the editable field that shows [label] and scrolls it into view before input, because
     * the form can be taller than the screen.
     */
    private fun field(label: String) = compose.onNode(hasSetTextAction() and hasText(label)).performScrollTo()
    /**
     * The [i]-th toggleable node in semantics-tree order; the settings tests refer to a switch by
     * this index (2 and 4).
     */
    private fun switch(i: Int) = compose.onAllNodes(isToggleable())[i]
    /**
     * Blocks until exactly [n] toggleables are off; tests use this count as the sign that the
     * settings read from the repository are on screen before they click.
     */
    private fun offSwitches(n: Int) = waitFor { compose.onAllNodes(isToggleable() and isOff()).fetchSemanticsNodes().size == n }

    /** Back from the notification settings, then into them again (a new view model loads them). */
    private fun reopenSettings() {
        compose.onNodeWithContentDescription("Назад").performClick()
        // Going through openProfile waits for the profile to load again before it looks for the
        // row.
        openProfile("Уведомления и радиус")
    }

    /**
     * With [row] null, this only opens the tab and waits for the profile; otherwise it also waits
     * for the row's text and clicks the clickable node with that text, scrolled into view.
     */
    private fun openProfile(row: String? = null) {
        tab("Профиль")
        waitText("всего") // the profile has loaded: the rows below it stop moving
        row?.let { waitText(it); compose.onNode(hasText(it) and hasClickAction()).performScrollTo().performClick() }
    }

    /**
     * Builds one finished and rated ride in which this user drives: the user publishes from their
     * own car, a second user books, and the calls then run in the order a booking moves through
     * (approve, start, board, complete, review with 4).
     */
    @Test
    fun profileShowsNameRatingAndTrips() {
        val phone = signedUp("Иван")
        val trip = publish(container, makeDriver(container))
        val (rider, _) = otherUser()
        val booking = book(rider, trip.id)
        runBlocking {
            container.bookings.approve(booking).getOrThrow(); container.trips.start(trip.id).getOrThrow()
            container.bookings.boarded(booking).getOrThrow(); container.trips.complete(trip.id).getOrThrow()
            rider.bookings.review(booking, 4, null).getOrThrow()
        }
        openProfile()
        waitText("Иван"); waitText(phone)
        // One rating of 4 gives the average "★ 4,0", written with a decimal comma.
        waitText("★ 4,0"); waitText("1 оценка"); waitText("1 поездка")
        assertEquals(0, count("Модерация"))
    }

    /**
     * The first tap is cancelled, and no "Мои поездки" appears; the second is confirmed, which
     * shows driver mode and makes the account a driver in the stored profile.
     */
    @Test
    fun driverModeAsksToBecomeDriver() {
        signedUp()
        openProfile()
        tap("Я за рулём")
        tap("Отмена")
        assertEquals(0, count("Мои поездки"))
        tap("Я за рулём")
        waitText("Включить режим водителя?")
        tap("Включить")
        waitText("Мои поездки")
        waitText("Добавить автомобиль")
        assertTrue(me().isDriver)
    }

    @Test
    fun editedNameShowsOnProfile() {
        signedUp("Старое")
        openProfile("Редактировать профиль")
        waitText("Старое")
        // Replacement is needed for the first name, which already holds "Старое"; the last name
        // starts empty, so plain input appends to it.
        field("Имя").performTextReplacement("Пётр")
        field("Фамилия").performTextInput("Петров")
        tap("Сохранить")
        waitText("Пётр Петров")
        assertEquals("Пётр", me().firstName)
    }

    /**
     * An invalid e-mail blocks the whole save: the name changed in the same form stays "Анна" in
     * the stored profile.
     */
    @Test
    fun invalidEmailIsRejectedAndNothingSaved() {
        signedUp("Анна")
        openProfile("Редактировать профиль")
        waitText("Анна")
        field("Имя").performTextReplacement("Мария")
        // A value with no @ sign.
        field("Электронная почта").performTextInput("без-собаки")
        tap("Сохранить")
        waitText("Неверный e-mail")
        assertEquals("Анна", me().firstName)
    }

    /**
     * After deletion is confirmed the app shows the login screen, and logging in again with the
     * same phone and password returns a failure.
     */
    @Test
    fun deletedAccountReturnsToLoginAndCannotLogIn() {
        val phone = signedUp()
        openProfile("Редактировать профиль")
        tap("Удалить аккаунт")
        tap("Удалить")
        waitText("Войти")
        assertTrue(runBlocking { container.auth.login(phone, PASSWORD) }.isFailure)
    }

    /**
     * Back from the payment methods returns to the profile list, where the "Редактировать профиль"
     * row shows again.
     */
    @Test
    fun paymentMethodsOpenAndGoBack() {
        signedUp()
        openProfile("Расчёты")
        waitText("Наличными")
        tap("Назад")
        waitText("Редактировать профиль")
    }

    /**
     * The driver role and driver mode are set through the repositories, not through the dialog.
     * After the licence number and date are sent, the profile shows the documents as under review,
     * and the admin's driver queue holds this user's id.
     */
    @Test
    fun driverDocsGoToCheck() {
        signedUp()
        runBlocking { container.profile.becomeDriver().getOrThrow(); container.appMode.set(AppMode.DRIVER) }
        openProfile()
        waitText("Документы не загружены")
        openProfile("Водительские документы")
        field("Номер водительских прав").performTextInput("7700123456")
        // The date is entered as YYYY-MM-DD, the format named in the error of the next test.
        field("Дата выдачи").performTextInput("2015-06-01")
        tap("Отправить на проверку")
        waitText("Документы отправлены на проверку")
        tap("Понятно")
        waitText("Документы на проверке")
        val id = me().id
        assertTrue(runBlocking { adminApp().admin.driverQueue().getOrThrow() }.any { it.userId == id })
    }

    /**
     * Month 13 and day 45 make no valid date. The error shows the expected format, and the driver
     * status stays "none", so nothing was stored.
     */
    @Test
    fun driverDocsWithImpossibleDateShowServerError() {
        signedUp()
        runBlocking { container.profile.becomeDriver().getOrThrow(); container.appMode.set(AppMode.DRIVER) }
        openProfile("Водительские документы")
        field("Номер водительских прав").performTextInput("7700123456")
        field("Дата выдачи").performTextInput("2015-13-45")
        tap("Отправить на проверку")
        waitText("Дата выдачи: ГГГГ-ММ-ДД")
        assertEquals("none", me().driver?.status)
    }

    /**
     * Reminders are turned off before the screen opens, so the loaded screen has two switches off.
     * Clicking switch 2 saves at once, with no save button, and turns chat off in the stored
     * settings. After reopening, three switches are off, among them switch 2.
     */
    @Test
    fun toggledSettingIsSavedAndSurvivesReopening() {
        signedUp()
        runBlocking { container.settings.update(UpdateSettingsRequest(notifyReminders = false)).getOrThrow() }
        openProfile("Уведомления и радиус")
        offSwitches(2) // loaded
        switch(2).performClick() // "Сообщения"
        waitText("Настройки сохранены.")
        assertFalse(runBlocking { container.settings.get().getOrThrow() }.notifyChat)
        reopenSettings()
        offSwitches(3)
        switch(2).assertIsOff()
    }

    /**
     * Turning quiet hours on stores them as minutes from midnight: 22 × 60 = 1320 and 8 × 60 =
     * 480. Turning them off stores null for both bounds, and the reopened screen is back to two
     * switches off.
     */
    @Test
    fun quietHoursAreSavedAndTurnedOff() {
        signedUp()
        runBlocking { container.settings.update(UpdateSettingsRequest(notifyReminders = false)).getOrThrow() }
        // Reads both quiet-hour bounds as one pair, so a single assertion checks both.
        fun quiet() = runBlocking { container.settings.get().getOrThrow() }.let { it.quietFromMin to it.quietToMin }
        openProfile("Уведомления и радиус")
        offSwitches(2) // loaded
        switch(4).performClick() // "Тихие часы"
        waitText("Настройки сохранены.")
        assertEquals(1320 to 480, quiet())
        reopenSettings()
        // The reopened screen describes the saved interval, which proves it came from the stored
        // settings.
        waitText("С 22:00 до 08:00 уведомления не приходят")
        switch(4).assertIsOn().performClick()
        waitText("Настройки сохранены.")
        assertEquals(null to null, quiet())
        reopenSettings()
        offSwitches(2)
        switch(4).assertIsOff()
    }
}
