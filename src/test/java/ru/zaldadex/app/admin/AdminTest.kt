/*
 * Drives the admin section as the seeded admin, who signs in and opens moderation from the
 * profile. The data to moderate comes from second containers, which create it through their own
 * repositories. The helpers read the unmerged semantics tree to find a dashboard number after its
 * label, or to open a queue tab, scroll to a card and press a button on it. Each test then checks
 * the outcome through a repository rather than only through the screen. The unique() suffixes keep
 * names, plates and notes from matching cards left by earlier tests.
 */
package ru.zaldadex.app.admin

import androidx.activity.compose.setContent
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.hasAnyChild
import androidx.compose.ui.test.hasParent
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import ru.zaldadex.app.ADMIN_PASSWORD
import ru.zaldadex.app.ADMIN_PHONE
import ru.zaldadex.app.AppTest
import ru.zaldadex.app.StandIn
import ru.zaldadex.app.core.design.ZaldaDexTheme
import ru.zaldadex.app.data.remote.AddVehicleRequest
import ru.zaldadex.app.data.remote.CreateBookingRequest
import ru.zaldadex.app.data.remote.CreateTripRequest
import ru.zaldadex.app.data.remote.SubmitDocsRequest
import ru.zaldadex.app.di.AppContainer
import ru.zaldadex.app.di.LocalAppContainer
import ru.zaldadex.app.rides.FROM
import ru.zaldadex.app.search.VDNH
import ru.zaldadex.app.ui.admin.AdminSection

/** The admin section, reached from the profile's "Модерация" row. */
class AdminTest : AppTest() {

    /**
     * The suffix is nanoTime mod 1,000,000, so at most six digits with no zero padding. For
     * example, 123456789 gives prefix + "456789".
     */
    private fun unique(prefix: String) = prefix + System.nanoTime() % 1_000_000

    /** The seeded admin signs in and opens "Модерация" from the profile. */
    private fun openAdmin() {
        signIn(ADMIN_PHONE, ADMIN_PASSWORD)
        waitText("Профиль")
        compose.onNodeWithText("Профиль").performClick()
        waitText("Модерация")
        compose.onNodeWithText("Модерация").performScrollTo().performClick()
    }

    private fun texts(): List<String> {
        val out = mutableListOf<String>()
        fun collect(n: SemanticsNode) {
            n.config.getOrNull(SemanticsProperties.Text)?.forEach { out += it.text }
            n.children.forEach(::collect)
        }
        collect(compose.onRoot(useUnmergedTree = true).fetchSemanticsNode())
        return out
    }

    /**
     * Reads the text that follows the label in tree order and parses it as an Int. For example,
     * [..., "Бронирований за 7 дней", "12"] gives 12. If the label is missing, indexOf gives -1,
     * so the first text in the tree is read instead.
     */
    private fun valueAfter(label: String): Int? = texts().let { t -> t.getOrNull(t.indexOf(label) + 1)?.toIntOrNull() }

    /** Opens a queue tab and presses [button] on the card that shows [cardText]. */
    private fun decide(chip: String, cardText: String, button: String) {
        // The wait is for exactly one match, so the click never lands on an ambiguous node.
        compose.waitUntil(10_000) { compose.onAllNodes(hasText("Очереди")).fetchSemanticsNodes().size == 1 }
        compose.onNodeWithText("Очереди").performClick()
        compose.waitUntil(10_000) { compose.onAllNodes(hasText(chip)).fetchSemanticsNodes().size == 1 }
        compose.onNodeWithText(chip).performClick()
        // A node with a scroll-to-index action means the queue's lazy list has rendered.
        compose.waitUntil(10_000) {
            compose.onAllNodes(hasScrollToIndexAction()).fetchSemanticsNodes().isNotEmpty()
        }
        // hasParent(hasAnyChild(...)) matches a button whose parent also holds a node containing
        // cardText. This ties the button to that card, not to the same button on another card.
        val target = hasText(button) and hasParent(hasAnyChild(hasText(cardText, substring = true)))
        compose.onNode(hasScrollToIndexAction()).performScrollToNode(target)
        compose.onNode(target).performClick()
        compose.waitUntil(10_000) {
            // The decision counts as done only when no node contains cardText any more, meaning
            // the card has left the queue.
            compose.onAllNodes(hasText(cardText, substring = true)).fetchSemanticsNodes().isEmpty()
        }
    }

    /**
     * The receiving container must already be signed in. This returns the added vehicle, whose id
     * later goes into trip creation.
     */
    private fun AppContainer.becomeDriverWithVehicle(plate: String) = runBlocking {
        profile.becomeDriver().getOrThrow()
        profile.addVehicle(AddVehicleRequest("Lada", "Vesta", "белый", plate, 2020, 3, 7.5, "ai95")).getOrThrow()
    }

    @Test
    fun adminReachesDashboardFromProfile() {
        openAdmin()
        waitText("Бронирований за 7 дней")
        waitText("Очереди модерации")
        waitText("Открытых SOS")
    }

    @Test
    fun accountWithoutRoleGetsAccessClosed() {
        // A freshly registered account has no admin role. The admin section is composed directly
        // with this container, bypassing the profile row.
        register()
        compose.runOnUiThread {
            compose.activity.setContent {
                ZaldaDexTheme { CompositionLocalProvider(LocalAppContainer provides container) { AdminSection(onExit = {}) } }
            }
        }
        waitText("Доступ закрыт")
    }

    @Test
    fun gateShowsErrorAndRetries() {
        signIn(ADMIN_PHONE, ADMIN_PASSWORD)
        waitText("Профиль")
        compose.onNodeWithText("Профиль").performClick()
        waitText("Модерация")
        // Both addresses point at a port where nothing answers, so opening moderation fails and
        // offers retry. Pointing back at StandIn lets the retry succeed.
        runBlocking { container.servers.setExternal("http://127.0.0.1:1"); container.servers.setInternal("http://127.0.0.1:1") }
        compose.onNodeWithText("Модерация").performScrollTo().performClick()
        waitText("Повторить")
        runBlocking { StandIn.pointAt(container) }
        compose.onNodeWithText("Повторить").performClick()
        waitText("Бронирований за 7 дней")
    }

    @Test
    fun dashboardCountsNewBooking() {
        openAdmin()
        compose.waitUntil(10_000) { valueAfter("Бронирований за 7 дней") != null }
        // This baseline is read before the booking, and the final wait expects exactly before + 1.
        val before = valueAfter("Бронирований за 7 дней")!!
        val (driver, _) = otherUser("Водитель")
        val vehicle = driver.becomeDriverWithVehicle(unique("А") + "АА77")
        val trip = runBlocking {
            // The trip departs two hours from now, with three seats and a zero cost share per
            // seat.
            driver.trips.create(
                CreateTripRequest(FROM, VDNH, vehicle.id, java.time.Instant.now().plusSeconds(7200).toString(), seatsTotal = 3, costSharePerSeat = 0),
            ).getOrThrow()
        }
        val (rider, _) = otherUser("Пассажир")
        runBlocking { rider.bookings.create(CreateBookingRequest(trip.id, FROM, VDNH)).getOrThrow() }
        // Another tab and back: the dashboard loads again.
        compose.onNodeWithText("Очереди").performClick()
        waitText("Очереди модерации")
        compose.onNodeWithText("Дашборд").performClick()
        compose.waitUntil(10_000) { valueAfter("Бронирований за 7 дней") == before + 1 }
    }

    @Test
    fun approvesDriverDocuments() {
        val name = unique("Водитель")
        val (driver, _) = otherUser(name)
        // Submitting documents puts this driver in the drivers queue under its unique name.
        runBlocking { driver.profile.submitDocs(SubmitDocsRequest("7700123456", "2015-05-05", "scan.jpg")).getOrThrow() }
        openAdmin()
        decide("Водители", name, "Одобрить")
        // The approval is checked from the driver's own profile, not from the admin screen.
        assertEquals("approved", runBlocking { driver.profile.me().getOrThrow() }.driver?.status)
    }

    @Test
    fun rejectsVehicle() {
        val plate = unique("В") + "ВВ99"
        val (driver, _) = otherUser()
        driver.becomeDriverWithVehicle(plate)
        openAdmin()
        decide("Авто", plate, "Отклонить")
        val v = runBlocking { driver.profile.me().getOrThrow() }.driver!!.vehicles.single { it.plate == plate }
        assertEquals("rejected", v.status)
    }

    @Test
    fun resolvesSos() {
        val note = unique("Помогите ")
        val (rider, _) = otherUser()
        // The unique note is what identifies this SOS card in the queue.
        runBlocking { rider.safety.sos(null, 55.75, 37.61, note).getOrThrow() }
        openAdmin()
        decide("SOS", note, "Решено")
        // The resolved SOS must be gone from the admin's queue as read through the repository.
        assertTrue(runBlocking { container.admin.sosQueue().getOrThrow() }.none { it.note == note })
    }

    @Test
    fun findsUserByPhoneAndBlocks() {
        val name = unique("Искомый")
        val (user, phone) = otherUser(name)
        openAdmin()
        waitText("Пользователи")
        compose.onNodeWithText("Пользователи").performClick()
        waitText("Найти")
        // The users screen is expected to hold a single text field, which takes the phone number.
        compose.onNode(hasSetTextAction()).performTextInput(phone)
        compose.onNodeWithText("Найти").performClick()
        waitText(name)
        compose.onNodeWithText(name).performClick()
        waitText("Заблокировать")
        compose.onNodeWithText("Заблокировать").performClick()
        waitText("Заблокирован")
        // After the block, the blocked user's own profile request must fail.
        assertTrue(runBlocking { user.profile.me() }.isFailure)
    }
}
