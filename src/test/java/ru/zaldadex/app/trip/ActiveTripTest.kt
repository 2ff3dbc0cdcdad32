/*
 * Tests the driver's screen for their own active trip. openTrip must run first in every test: it
 * registers the app's user as a driver, publishes a trip and fills the lateinit trip, has n other
 * accounts book that trip, and optionally approves those bookings. It then switches the app to
 * driver mode and opens the trip from the driver's tab. Each test taps buttons on the screen. It
 * checks the result both in the UI and as the booking status read through the passenger's own
 * account.
 */
package ru.zaldadex.app.trip

import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performClick
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.annotation.Config
import ru.zaldadex.app.AppTest
import ru.zaldadex.app.data.remote.TripDetailsDto
import ru.zaldadex.app.data.repo.AppMode
import ru.zaldadex.app.di.AppContainer
import ru.zaldadex.app.rides.adminApp
import ru.zaldadex.app.rides.book
import ru.zaldadex.app.rides.bookingStatus
import ru.zaldadex.app.rides.makeDriver
import ru.zaldadex.app.rides.publish
import ru.zaldadex.app.rides.see
import ru.zaldadex.app.rides.tab
import ru.zaldadex.app.rides.tap
import ru.zaldadex.app.rides.waitFor

/** The driver's active trip (ActiveTripScreen, ActiveTripViewModel). */
@Config(qualifiers = "w411dp-h2000dp")
class ActiveTripTest : AppTest() {

    /**
     * Keeps a passenger's own container next to their booking id, so status() can read the booking
     * as that passenger sees it.
     */
    private class Passenger(val app: AppContainer, val booking: String)

    private lateinit var trip: TripDetailsDto

    /** The app's user publishes a trip that [n] passengers book ([approved]: the driver confirms them), then opens it. */
    private fun openTrip(n: Int = 2, approved: Boolean = false): List<Passenger> {
        register("Водитель")
        trip = publish(container, makeDriver(container))
        // The passengers are named Пассажир1 to Пассажир<n>, the names that
        // showsPassengersBookings and opensChatWithPassenger look for.
        val ps = (1..n).map { i -> otherUser("Пассажир$i").first.let { Passenger(it, book(it, trip.id)) } }
        runBlocking {
            if (approved) ps.forEach { container.bookings.approve(it.booking).getOrThrow() }
            container.appMode.set(AppMode.DRIVER)
        }
        // The session's first profile load may land after becomeDriver: reload until the driver tab shows.
        waitFor(20_000) { count("Мои поездки") > 0 || runBlocking { container.profile.me(); false } }
        tab("Мои поездки")
        tap("Павелецкий вокзал")
        see("Попутчики")
        waitFor { count("Написать") == n } // the chats have loaded into the booking cards
        return ps
    }

    private fun count(text: String) = compose.onAllNodesWithText(text, useUnmergedTree = true).fetchSemanticsNodes().size
    private fun Passenger.status() = bookingStatus(app, booking)

    @Test
    fun showsPassengersBookings() {
        openTrip()
        see("Пассажир1"); see("Пассажир2")
        assertEquals(2, count("Ждёт подтверждения"))
        see("1 место", substring = true)
        see("Ответить через", substring = true)
        assertEquals(2, count("Комсомольская площадь → Павелецкий вокзал")) // each booking's pickup → dropoff
    }

    @Test
    fun approveOneRejectOther() {
        val (p1, p2) = openTrip()
        tap("Подтвердить", 0)
        // The check waits for both the server status and the button count, so the next tap acts on
        // the redrawn list rather than on the old one.
        waitFor { p1.status() == "confirmed" && count("Подтвердить") == 1 }
        tap("Отклонить")
        waitFor { p2.status() == "rejected" && count("Отклонить") == 0 }
    }

    @Test
    fun markBoardedAndNoShow() {
        val (p1, p2) = openTrip(approved = true)
        tap("В машине", 0)
        // With both bookings approved, each card shows «Не пришёл». Exactly one left means only p2
        // still awaits a mark.
        waitFor { p1.status() == "boarded" && count("Не пришёл") == 1 }
        tap("Не пришёл")
        waitFor { p2.status() == "no_show" }
    }

    @Test
    fun startBoardCompleteLandsOnCompletedScreen() {
        val (p1) = openTrip(n = 1, approved = true)
        tap("Начать поездку")
        see("Завершить поездку")
        tap("В машине")
        // With a single passenger, no «Не пришёл» button means the only booking has left the
        // confirmed state.
        waitFor { p1.status() == "boarded" && count("Не пришёл") == 0 }
        tap("Завершить поездку")
        see("Поездка завершена")
        see("Оцените попутчика")
        val mine = runBlocking { p1.app.bookings.my().getOrThrow().single() }
        assertEquals("completed" to "completed", mine.status to mine.tripStatus)
        assertTrue(mine.canReview)
        // The driver rates the passenger: the passenger's rating reflects it.
        compose.onAllNodes(hasText("★") or hasText("☆"))[3].performClick()
        tap("Отправить отзыв")
        waitFor { runBlocking { p1.app.profile.me().getOrThrow().rating } == 4.0 }
    }

    @Test
    fun cancelTrip() {
        val (p1) = openTrip(n = 1)
        tap("Отменить поездку")
        waitFor { p1.status() == "cancelled" }
        see("Отменена")
    }

    @Test
    fun shareLinkAndSos() {
        val (p1) = openTrip(n = 1, approved = true)
        tap("Поделиться")
        see("/api/v1/shared/", substring = true)
        tap("SOS")
        see("SOS отправлен", substring = true)
        assertTrue(runBlocking { adminApp().admin.sosQueue().getOrThrow() }.any { it.bookingId == p1.booking })
    }

    @Test
    fun opensChatWithPassenger() {
        openTrip(n = 1)
        tap("Написать")
        see("Отправить")
        see("Пассажир1")
    }

    @Test
    fun actionOnABookingNoLongerPendingShowsTheError() {
        val (p1) = openTrip(n = 1)
        // The passenger cancels behind the screen, so the card still shows «Подтвердить». The
        // error text then has to come from the server's refusal.
        runBlocking { p1.app.bookings.cancel(p1.booking, null).getOrThrow() }
        tap("Подтвердить")
        see("Бронь уже не ждёт решения")
        assertEquals("cancelled", p1.status())
    }
}
