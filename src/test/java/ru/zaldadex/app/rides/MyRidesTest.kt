/*
 * Checks the passenger's My rides tab: bookings and ride requests are made through repositories,
 * and each driver with a trip lives in a separate container made by driverWithTrip. Each test
 * registers, builds its data, opens the "Поездки" tab and acts on the list. It then checks the
 * result on screen or through the driver's or the admin's container. The helpers run repository
 * calls blocking and throw when a call fails.
 */
package ru.zaldadex.app.rides

import android.Manifest
import android.location.Location
import android.location.LocationManager
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import ru.zaldadex.app.AppTest

/** My rides (MyRidesScreen, MyRidesViewModel) from MainActivity against the stand-in. */
@Config(qualifiers = "w411dp-h1600dp")
class MyRidesTest : AppTest() {

    /**
     * Free seats of the trip as the driver's own container reads them through trips.byId.
     */
    private fun seatsFree(driver: ru.zaldadex.app.di.AppContainer, tripId: String) =
        runBlocking { driver.trips.byId(tripId).getOrThrow().seatsFree }

    private fun count(text: String) = compose.onAllNodesWithText(text, useUnmergedTree = true).fetchSemanticsNodes().size

    /**
     * Two bookings on two different drivers' trips plus one request. Neither booking is approved,
     * so both rows read "Ждёт подтверждения"; waitFor allows for rows that load after the tab
     * opens.
     */
    @Test
    fun listsBookingsAndRequests() {
        register()
        val (_, t1) = driverWithTrip()
        val (_, t2) = driverWithTrip()
        book(container, t1.id); book(container, t2.id); rideRequest(container)
        tab("Поездки")
        see("Мои заявки")
        see("Ищем водителя")
        waitFor { count("Ждёт подтверждения") == 2 }
    }

    /**
     * With nothing booked, the empty list's button leads to the search screen.
     */
    @Test
    fun emptyListLeadsToSearch() {
        register()
        tab("Поездки")
        tap("Найти поездку")
        see("Куда едем?")
    }

    /**
     * The trip has 3 seats, and one booking takes one before approval (3 → 2); cancelling from the
     * list gives it back (2 → 3).
     */
    @Test
    fun cancelBookingReturnsSeatToTrip() {
        register()
        val (driver, trip) = driverWithTrip(seats = 3)
        book(container, trip.id)
        assertEquals(2, seatsFree(driver, trip.id))
        tab("Поездки")
        tap("Отменить")
        see("Отменена")
        assertEquals(3, seatsFree(driver, trip.id))
    }

    /**
     * Cancelling the only request empties both the screen and the repository's list of requests.
     */
    @Test
    fun cancelRequest() {
        register()
        rideRequest(container)
        tab("Поездки")
        tap("Отменить")
        see("Поездок нет")
        assertEquals(emptyList<Any>(), runBlocking { container.search.myRequests().getOrThrow() })
    }

    /**
     * Editing a request opens the request form in edit mode, with a note that its route stays
     * fixed.
     */
    @Test
    fun editRequestOpensRequestScreenInEditMode() {
        register()
        rideRequest(container)
        tab("Поездки")
        tap("Изменить")
        see("Изменить заявку")
        see("Маршрут заявки не меняется", substring = true)
    }

    /**
     * The share dialog shows a link containing the shared-trip API path; after Закрыть, the
     * dialog's hint text is gone.
     */
    @Test
    fun shareShowsLinkAndCloses() {
        register()
        val (_, trip) = driverWithTrip()
        book(container, trip.id)
        tab("Поездки")
        tap("Поделиться")
        see("/api/v1/shared/", substring = true)
        tap("Закрыть")
        waitFor { count("Отправьте близким — они увидят трекинг") == 0 }
    }

    /**
     * Grants coarse location and sets a last-known network location before the SOS. The driver
     * approves the booking and marks it boarded without starting the trip. The admin's SOS queue
     * is polled until it holds this booking, and its point must match the set location within
     * 1e-6.
     */
    @Test
    fun sosFromBoardedBookingReachesAdminQueueWithLastPoint() {
        register()
        val app = compose.activity.application
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION)
        shadowOf(app.getSystemService(LocationManager::class.java)).setLastKnownLocation(
            LocationManager.NETWORK_PROVIDER,
            Location(LocationManager.NETWORK_PROVIDER).apply { latitude = 55.7757; longitude = 37.6555 },
        )
        val (driver, trip) = driverWithTrip()
        val booking = book(container, trip.id)
        runBlocking { driver.bookings.approve(booking).getOrThrow(); driver.bookings.boarded(booking).getOrThrow() }
        tab("Поездки")
        tap("SOS")
        val admin = adminApp()
        waitFor { runBlocking { admin.admin.sosQueue().getOrThrow() }.any { it.bookingId == booking } }
        val sos = runBlocking { admin.admin.sosQueue().getOrThrow() }.first { it.bookingId == booking }
        assertEquals(55.7757, sos.lat!!, 1e-6)
        assertEquals(37.6555, sos.lon!!, 1e-6)
    }

    /**
     * Tapping the status row opens the active-trip screen, which is recognised by the stop name
     * together with the absence of the list's Отменить button. Back and Написать then open the
     * chat with the driver.
     */
    @Test
    fun opensActiveTripAndChatFromBooking() {
        register()
        val (_, trip) = driverWithTrip()
        book(container, trip.id)
        tab("Поездки")
        tap("Ждёт подтверждения")
        waitFor { compose.onAllNodesWithText("Павелецкий вокзал", useUnmergedTree = true).fetchSemanticsNodes().isNotEmpty() &&
            count("Отменить") == 0 }
        compose.onNodeWithContentDescription("Назад").performClick()
        tap("Написать")
        see("Водитель")
        see("Отправить")
    }

    /**
     * Once the trip has started, cancelling fails and an error is shown. Closing the error removes
     * it, and the booking keeps the status "confirmed".
     */
    @Test
    fun failedCancelShowsErrorThatCanBeDismissed() {
        register()
        val (driver, trip) = driverWithTrip()
        val booking = book(container, trip.id)
        runBlocking { driver.bookings.approve(booking).getOrThrow(); driver.trips.start(trip.id).getOrThrow() }
        tab("Поездки")
        tap("Отменить")
        see("Эту бронь уже нельзя отменить")
        compose.onNodeWithContentDescription("Закрыть").performClick()
        waitFor { count("Эту бронь уже нельзя отменить") == 0 }
        assertEquals("confirmed", bookingStatus(container, booking))
    }
}
