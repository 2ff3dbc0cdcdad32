package ru.zaldadex.app.rides

import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.printToString
import java.io.File
import java.time.Instant
import java.time.temporal.ChronoUnit
import kotlinx.coroutines.runBlocking
import ru.zaldadex.app.ADMIN_PASSWORD
import ru.zaldadex.app.ADMIN_PHONE
import ru.zaldadex.app.AppTest
import ru.zaldadex.app.StandIn
import ru.zaldadex.app.data.remote.AddVehicleRequest
import ru.zaldadex.app.data.remote.CreateBookingRequest
import ru.zaldadex.app.data.remote.CreateRequestBody
import ru.zaldadex.app.data.remote.CreateTripRequest
import ru.zaldadex.app.data.remote.TripDetailsDto
import ru.zaldadex.app.di.AppContainer
import ru.zaldadex.app.httpEngine

/* Set-up of rides, trips and bookings through the app's own repositories (not the jobs under test). */

const val FROM = 101L // Комсомольская площадь
const val TO = 104L   // Павелецкий вокзал

/** Makes [app]'s account a driver with one car; returns the car id. */
fun makeDriver(app: AppContainer): String = runBlocking {
    app.profile.becomeDriver().getOrThrow()
    app.profile.addVehicle(
        AddVehicleRequest("Lada", "Vesta", "белый", "А001АА77", seatsTotal = 4, consumptionL100km = 7.0, fuelType = "ai92"),
    ).getOrThrow().id
}

/** Publishes a trip FROM → TO in two hours, at the recommended compensation. */
fun publish(app: AppContainer, vehicleId: String, seats: Int = 3): TripDetailsDto = runBlocking {
    val est = app.trips.estimate(FROM, TO, vehicleId, seats).getOrThrow()
    val at = Instant.now().plus(2, ChronoUnit.HOURS).toString()
    app.trips.create(CreateTripRequest(FROM, TO, vehicleId, at, seatsTotal = seats, costSharePerSeat = est.costShare.recommendedPerSeat))
        .getOrThrow()
}

/** A driver (separate container) with a published trip. */
fun AppTest.driverWithTrip(seats: Int = 3, name: String = "Водитель"): Pair<AppContainer, TripDetailsDto> {
    val (driver, _) = otherUser(name)
    return driver to publish(driver, makeDriver(driver), seats)
}

fun book(app: AppContainer, tripId: String): String =
    runBlocking { app.bookings.create(CreateBookingRequest(tripId, FROM, TO)).getOrThrow().id }

fun rideRequest(app: AppContainer): String = runBlocking {
    app.search.createRideRequest(CreateRequestBody(FROM, TO, Instant.now().plus(3, ChronoUnit.HOURS).toString())).getOrThrow().id
}

fun bookingStatus(app: AppContainer, bookingId: String): String =
    runBlocking { app.bookings.my().getOrThrow().first { it.id == bookingId }.status }

/** The seeded admin, signed in on a separate container. */
fun AppTest.adminApp(): AppContainer {
    val dir = File(compose.activity.filesDir, "admin-" + System.nanoTime()).absolutePath
    val admin = AppContainer("http://10.0.2.2:3000/api/v1/", dir, ::httpEngine)
    runBlocking { StandIn.pointAt(admin); admin.auth.login(ADMIN_PHONE, ADMIN_PASSWORD).getOrThrow() }
    return admin
}

/** A completed trip on which the app's own user was boarded; returns the driver's container and the booking id. */
fun AppTest.completedRide(): Pair<AppContainer, String> {
    val (driver, trip) = driverWithTrip()
    val booking = book(container, trip.id)
    runBlocking {
        driver.bookings.approve(booking).getOrThrow()
        driver.trips.start(trip.id).getOrThrow()
        driver.bookings.boarded(booking).getOrThrow()
        driver.trips.complete(trip.id).getOrThrow()
    }
    return driver to booking
}

/** Taps the bottom-bar tab [title]. */
fun AppTest.tab(title: String) {
    see(title)
    compose.onNode(hasText(title) and hasClickAction()).performClick()
}

/** Taps the [index]-th node that shows [text], once it is there. */
fun AppTest.tap(text: String, index: Int = 0) {
    see(text)
    compose.onAllNodesWithText(text)[index].performClick()
}

/** Waits until [cond] holds (the app's calls run off the main thread). */
fun AppTest.waitFor(timeoutMs: Long = 10_000, cond: () -> Boolean) = compose.waitUntil(timeoutMs, cond)

/** [AppTest.waitText] that prints the screen's semantics tree when the text never shows. */
fun AppTest.see(text: String, substring: Boolean = false, timeoutMs: Long = 10_000) {
    try {
        waitText(text, timeoutMs, substring)
    } catch (e: Throwable) {
        println("Missing '$text' on screen:\n" + compose.onRoot(useUnmergedTree = true).printToString())
        throw e
    }
}
