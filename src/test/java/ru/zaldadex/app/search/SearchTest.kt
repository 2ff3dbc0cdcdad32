/*
 * Tests the stop picker and the trip search screen. A stop comes from typing a name, from the
 * nearby list fed by a last-known location set through Robolectric shadows, or directly through
 * choose. Results are checked through stopSelection or through screen text. Location permission is
 * granted, or denied through the activity's permission callback.
 */
package ru.zaldadex.app.search

import android.Manifest
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import ru.zaldadex.app.AppTest

/** Stop picker and trip search (StopPickerScreen, SearchScreen) from MainActivity. */
@Config(qualifiers = "w411dp-h1600dp")
class SearchTest : AppTest() {

    /**
     * Grants coarse location and sets the last-known network location; pickNearbyStop calls it
     * before register, so the location is ready when the picker asks.
     */
    private fun at(lat: Double, lon: Double) {
        shadowOf(compose.activity.application).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION)
        val lm = compose.activity.getSystemService(LocationManager::class.java)
        shadowOf(lm).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, Location(LocationManager.NETWORK_PROVIDER).apply { latitude = lat; longitude = lon })
    }

    /**
     * Typing part of the name filters the list. After the pickup is chosen, the picker asks for
     * the drop-off, and stopSelection holds KIEVSKY as the pickup.
     */
    @Test
    fun pickStopByName() {
        register()
        press("Откуда")
        waitText("Откуда едем")
        compose.onNode(hasText("Остановка или станция метро") and hasSetTextAction()).performTextInput("Киев")
        press("Киевский вокзал")
        waitText("Где выйти")
        assertEquals(KIEVSKY, container.stopSelection.pickup.value?.id)
    }

    /**
     * The nearby list is built from the shadowed location. Choosing from it as "Куда" sets the
     * drop-off id to 110, and the screen then asks for the pickup.
     */
    @Test
    fun pickNearbyStop() {
        at(55.7158, 37.5537) // Лужники
        register()
        press("Куда")
        waitText("рядом с вами")
        press("Лужники")
        waitText("Где вам удобно сесть")
        assertEquals(110L, container.stopSelection.dropoff.value?.id)
    }

    /**
     * Answers the last recorded permission request with PERMISSION_DENIED, using the request code
     * and permissions that Robolectric captured.
     */
    @Test
    fun refusedLocationShowsItsMessage() {
        register()
        press("Куда")
        press("Показать рядом")
        val req = shadowOf(compose.activity).lastRequestedPermission
        compose.activity.onRequestPermissionsResult(req.requestCode, req.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        waitText("Доступ к местоположению запрещён — найдите остановку по названию.")
    }

    /**
     * The search uses the same stops as Гена's trip, so the result row is found by the driver's
     * name, and clicking it opens the trip details with the booking button.
     */
    @Test
    fun searchListsTripsAndOpensOne() {
        tripBy("Гена")
        register()
        choose(KIEVSKY, GORKY)
        press("Гена", substring = true)
        waitText("Поездка")
        waitText("Забронировать за", substring = true)
    }

    @Test
    fun nothingFoundLeadsToRequest() {
        register()
        choose(VDNH, MGU)
        waitText("Пока никто не едет")
        press("Оставить заявку")
        waitText("Мы сообщим водителям", substring = true)
    }

    /**
     * Choosing the same stop at both ends gives an error. Closing it must remove the text within 5
     * seconds.
     */
    @Test
    fun searchErrorIsDismissible() {
        register()
        choose(KIEVSKY, KIEVSKY)
        waitText("Остановки посадки и высадки совпадают.")
        compose.onNodeWithContentDescription("Закрыть").performClick()
        compose.waitUntil(5_000) {
            compose.onAllNodes(hasText("Остановки посадки и высадки совпадают.")).fetchSemanticsNodes().isEmpty()
        }
    }
}
