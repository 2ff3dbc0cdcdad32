/*
 * Leaves and edits ride requests from the search screen. Stops are placed in stopSelection by
 * choose instead of through the picker, and the stored request is checked through
 * search.myRequests. New requests use VDNH → MGU, which has no published trips, so the search
 * screen offers a request.
 */
package ru.zaldadex.app.search

import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.performClick
import java.time.Duration
import java.time.Instant
import java.time.temporal.ChronoUnit
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.annotation.Config
import ru.zaldadex.app.AppTest
import ru.zaldadex.app.data.remote.CreateRequestBody
import ru.zaldadex.app.rides.tab

/** Leave and edit a ride request (CreateRequestScreen, SearchViewModel) from MainActivity. */
@Config(qualifiers = "w411dp-h1600dp")
class RideRequestTest : AppTest() {

    /**
     * single() throws unless there is exactly one request, so every check also proves that no
     * second request was made.
     */
    private fun myRequest() = runBlocking { container.search.myRequests().getOrThrow().single() }

    /**
     * "+" raises the seats from 1 to 2, and the only toggle sets the child seat.
     * Duration.toMinutes truncates, so a time 60 minutes ahead that is read a few seconds after
     * saving gives 59; the 55..60 range allows for that delay.
     */
    @Test
    fun leaveRequestWithTwoSeatsAndChildSeat() {
        register()
        choose(VDNH, MGU)
        press("Оставить заявку")
        waitText("Мы сообщим водителям", substring = true)
        press("+")
        waitText("2")
        compose.onNode(isToggleable()).performClick()
        press("Изменить время") // 30 → 60 minutes ahead
        press("Оставить заявку")
        waitText("Заявка сохранена.")
        val r = myRequest()
        assertEquals(2, r.seats)
        assertTrue(r.needsChildSeat)
        val ahead = Duration.between(Instant.now(), Instant.parse(r.desiredAt)).toMinutes()
        assertTrue("desired in $ahead min", ahead in 55..60)
        press("Понятно")
        waitText("Пока никто не едет")
    }

    /**
     * The request is made through the repository with 2 seats and a child seat. The edit form must
     * show the request's own route and seat count, not the search's stops. "−" lowers the seats to
     * 1, and the list then reads "1 место".
     */
    @Test
    fun editRequestToOneSeat() {
        register()
        runBlocking {
            container.search.createRideRequest(
                CreateRequestBody(VDNH, MGU, Instant.now().plus(2, ChronoUnit.HOURS).toString(), seats = 2, needsChildSeat = true),
            ).getOrThrow()
        }
        choose(KIEVSKY, GORKY) // the search stops differ from the request's route
        tab("Поездки")
        press("Изменить")
        waitText("Изменить заявку")
        waitText("ВДНХ")       // the request's own route
        waitText("2")
        press("−")
        waitText("1")
        press("Сохранить")
        waitText("Заявка обновлена.")
        assertEquals(1, myRequest().seats)
        press("Понятно")
        waitText("1 место")
    }
}
