/*
 * Runs the trip details screen under Robolectric. Each test gets a driver's trip from tripBy,
 * registers the app's user and opens that trip from search with openTrip, then checks what the
 * screen shows or books a seat. bookAs books straight through another account's bookings
 * repository, so seats can be taken before the screen loads or after it has loaded.
 */
package ru.zaldadex.app.search

import android.view.View
import android.view.ViewGroup
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.maplibre.android.maps.MapLibreMap
import org.maplibre.android.maps.MapView
import org.junit.Test
import org.robolectric.annotation.Config
import ru.zaldadex.app.AppTest
import ru.zaldadex.app.data.remote.CreateBookingRequest

/** Trip details and booking (TripDetailsScreen, TripDetailsViewModel) from MainActivity. */
@Config(qualifiers = "w411dp-h1600dp")
class TripDetailsTest : AppTest() {

    /**
     * The details screen counts as loaded once the button text starting with «Забронировать за»
     * appears, so later checks never run against the search list.
     */
    private fun openTrip(driver: String) {
        choose(KIEVSKY, GORKY)
        press(driver, substring = true)
        waitText("Забронировать за", substring = true)
    }

    private fun bookAs(app: ru.zaldadex.app.di.AppContainer, tripId: String) =
        runBlocking { app.bookings.create(CreateBookingRequest(tripId, KIEVSKY, GORKY)).getOrThrow() }

    @Test
    fun viewTrip() {
        val (_, trip) = tripBy("Дима", seats = 3)
        // Another account takes one of the three seats before the app's user opens the trip, so
        // the screen should report one passenger.
        bookAs(otherUser().first, trip.id)
        register()
        openTrip("Дима")
        waitText("Дима")
        waitText("Vesta")            // car model
        waitText("А001АА77")         // plate
        waitText("нет оценок")       // a new driver has no rating
        waitText("Пассажиров")
        waitText("1")                // seats taken, not the 2 free ones
        // The route map: the route's layer and the camera reach the MapLibre stand-in.
        var map: MapLibreMap? = null
        mapView(compose.activity.window.decorView)!!.getMapAsync { map = it }
        assertNotNull(map!!.style!!.getLayer("route-layer"))
        assertNotNull(map!!.camera)
    }

    /**
     * Searches the view tree depth first and returns the first MapView it meets, or null if the
     * tree holds none.
     */
    private fun mapView(v: View): MapView? = v as? MapView
        ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { mapView(g.getChildAt(it)) } }

    @Test
    fun bookSeatLandsInMyRides() {
        val (_, trip) = tripBy("Женя")
        register()
        openTrip("Женя")
        press("Забронировать за", substring = true)
        waitText("Ждёт подтверждения")
        assertEquals(listOf(trip.id), runBlocking { container.bookings.my().getOrThrow().map { it.tripId } })
    }

    @Test
    fun seatsGoneShowsServersMessage() {
        val (_, trip) = tripBy("Иван", seats = 1)
        register()
        openTrip("Иван")
        // The seat is taken only after the screen has loaded, so the screen still offers booking
        // and the refusal must come from the server's answer.
        bookAs(otherUser().first, trip.id)
        press("Забронировать за", substring = true)
        waitText("Свободных мест не осталось", substring = true)
    }
}
