package ru.zaldadex.app.search

import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import java.time.Instant
import java.time.temporal.ChronoUnit
import kotlinx.coroutines.runBlocking
import ru.zaldadex.app.AppTest
import ru.zaldadex.app.data.remote.CreateTripRequest
import ru.zaldadex.app.data.remote.StopDto
import ru.zaldadex.app.data.remote.TripDetailsDto
import ru.zaldadex.app.di.AppContainer
import ru.zaldadex.app.rides.makeDriver

/* Set-up for the search, trip-details and ride-request tests (not the jobs under test). */

const val KIEVSKY = 106L  // Киевский вокзал
const val GORKY = 109L    // Парк Горького
const val VDNH = 112L     // ВДНХ: no test publishes trips from here
const val MGU = 111L      // Главное здание МГУ

fun AppTest.stop(id: Long): StopDto = runBlocking { container.stops.nearby(55.75, 37.61, 30_000).getOrThrow().first { it.id == id } }

/** A driver named [name] (separate container) with a trip KIEVSKY → GORKY in two hours. */
fun AppTest.tripBy(name: String, seats: Int = 3): Pair<AppContainer, TripDetailsDto> {
    val (driver, _) = otherUser(name)
    val car = makeDriver(driver)
    return driver to runBlocking {
        val est = driver.trips.estimate(KIEVSKY, GORKY, car, seats).getOrThrow()
        val at = Instant.now().plus(2, ChronoUnit.HOURS).toString()
        driver.trips.create(CreateTripRequest(KIEVSKY, GORKY, car, at, seatsTotal = seats, costSharePerSeat = est.costShare.recommendedPerSeat))
            .getOrThrow()
    }
}

/** Chooses both stops as the stop picker would leave them. */
fun AppTest.choose(from: Long, to: Long) {
    val a = stop(from); val b = stop(to)
    container.stopSelection.setPickup(a); container.stopSelection.setDropoff(b)
}

/** Clicks the clickable node showing [text], once it is there. */
fun AppTest.press(text: String, substring: Boolean = false) {
    waitText(text, substring = substring)
    val node = compose.onNode(hasText(text, substring = substring) and hasClickAction())
    runCatching { node.performScrollTo() } // only inside a scrolling column
    node.performClick()
}
