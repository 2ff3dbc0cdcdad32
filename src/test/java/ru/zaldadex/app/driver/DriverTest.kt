package ru.zaldadex.app.driver

import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.activity.compose.setContent
import androidx.compose.runtime.CompositionLocalProvider
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.annotation.Config
import ru.zaldadex.app.AppTest
import ru.zaldadex.app.core.design.ZaldaDexTheme
import ru.zaldadex.app.data.repo.AppMode
import ru.zaldadex.app.di.LocalAppContainer
import ru.zaldadex.app.ui.driver.VehicleFormScreen
import ru.zaldadex.app.rides.FROM
import ru.zaldadex.app.rides.TO
import ru.zaldadex.app.rides.makeDriver
import ru.zaldadex.app.rides.publish
import ru.zaldadex.app.rides.tab
import ru.zaldadex.app.rides.tap
import ru.zaldadex.app.rides.waitFor

/** Driver home, publishing a trip, adding a vehicle (ui/driver) from MainActivity against the stand-in. */
@Config(qualifiers = "w411dp-h2000dp")
class DriverTest : AppTest() {

    /** Registers and waits for the session's first profile load (so it cannot overwrite what follows). */
    private fun signedUp() {
        register()
        waitFor { container.profile.current.value != null }
    }

    /** A signed-up driver in driver mode, with a car ([withCar]) or only the role. Returns the car id. */
    private fun driver(withCar: Boolean = true): String? {
        signedUp()
        val car = if (withCar) makeDriver(container) else null.also { runBlocking { container.profile.becomeDriver().getOrThrow() } }
        runBlocking { container.appMode.set(AppMode.DRIVER) }
        return car
    }

    private fun type(label: String, text: String) =
        compose.onNode(hasSetTextAction() and hasText(label)).performScrollTo().performTextInput(text)

    private fun button(text: String) = compose.onNode(hasText(text) and hasClickAction()).performScrollTo()

    private fun count(text: String) = compose.onAllNodesWithText(text, useUnmergedTree = true).fetchSemanticsNodes().size

    /** The app's user becomes a driver, fills the car form from Profile and sees the car there. */
    @Test
    fun addVehicleFromProfile() {
        driver(withCar = false)
        tab("Профиль")
        tap("Добавить автомобиль")
        type("Марка", "Kia"); type("Модель", "Rio"); type("Цвет", "синий")
        type("Госномер", "в123вв77"); type("Расход топлива, л/100 км", "6,5")
        tap("ДТ")
        button("Сохранить").performClick()
        waitText("Kia Rio")
        waitText("В123ВВ77")
        val v = runBlocking { container.profile.me().getOrThrow() }.driver!!.vehicles.single()
        assertEquals(6.5, v.consumptionL100km, 1e-9)
        assertEquals("diesel", v.fuelType)
    }

    /** A new account (not a driver yet) saves a car: the form makes it a driver first. */
    @Test
    fun addVehicleMakesUserADriver() {
        signedUp()
        compose.runOnUiThread {
            compose.activity.setContent {
                ZaldaDexTheme { CompositionLocalProvider(LocalAppContainer provides container) { VehicleFormScreen({}, {}) } }
            }
        }
        type("Марка", "Lada"); type("Модель", "Largus"); type("Цвет", "серый")
        type("Госномер", "А777АА77"); type("Расход топлива, л/100 км", "8")
        button("Сохранить").performClick()
        waitFor { runBlocking { container.profile.me().getOrThrow() }.driver?.vehicles?.size == 1 }
        assertTrue(runBlocking { container.profile.me().getOrThrow() }.isDriver)
    }

    /** Save stays disabled until the form is valid (consumption 3–25 l/100 km). */
    @Test
    fun vehicleFormSaveNeedsValidForm() {
        driver(withCar = false)
        tab("Профиль")
        tap("Добавить автомобиль")
        type("Марка", "Kia"); type("Модель", "Rio"); type("Цвет", "синий"); type("Госномер", "В123ВВ77")
        type("Расход топлива, л/100 км", "40")
        button("Сохранить").assertIsNotEnabled()
        compose.onNode(hasSetTextAction() and hasText("40")).performTextClearance()
        type("Расход топлива, л/100 км", "7")
        button("Сохранить").assertIsEnabled()
    }

    /** Driver home lists the driver's trips and today's card. */
    @Test
    fun driverHomeShowsMyTrips() {
        publish(container, driver()!!, seats = 3)
        tab("Мои поездки")
        waitText("Павелецкий вокзал")
        waitText("Опубликована")
        waitText("0 мест занято из 3")
        waitText("Поездок сегодня", substring = true)
    }

    /** With no trips the empty state leads to the publish wizard. */
    @Test
    fun emptyDriverHomeLeadsToPublishing() {
        driver()
        tab("Мои поездки")
        waitText("Поездок пока нет")
        compose.onAllNodesWithText("Создать поездку")[0].performClick()
        waitText("Куда едете")
    }

    /** Three steps: stops through the picker, car, details, estimate, publish; a passenger then finds it. */
    @Test
    fun publishTripInThreeSteps() {
        driver()
        tab("Мои поездки")
        tap("Создать поездку")
        tap("Откуда — выберите остановку")
        compose.onNode(hasSetTextAction()).performTextInput("Комсомольская")
        tap("Комсомольская площадь")
        tap("Куда — выберите остановку")
        compose.onNode(hasSetTextAction()).performTextInput("Павелецкий")
        tap("Павелецкий вокзал")
        tap("Lada Vesta · А001АА77")
        button("Далее").assertIsEnabled().performClick()
        waitText("Детали поездки")
        tap("3 места")
        button("Далее").performClick()
        waitText("Проверьте и опубликуйте")
        waitText("Из чего складывается")
        button("Опубликовать").performClick()
        waitText("Комсомольская площадь")
        waitText("0 мест занято из 3")
        compose.activity.runOnUiThread { compose.activity.onBackPressedDispatcher.onBackPressed() }
        waitText("Куда едем?") // driver home is on the back stack once
        val trip = runBlocking { container.trips.my().getOrThrow() }.single()
        val (passenger, _) = otherUser()
        val found = runBlocking { passenger.search.searchTrips(FROM, TO).getOrThrow() }.results
        assertTrue(found.any { it.id == trip.id })
    }

    /** Step 2 advances only when the estimate succeeds; a failed estimate stays on step 2 with its error. */
    @Test
    fun failedEstimateStaysOnDetails() {
        val car = driver()!!
        container.stopSelection.setPickup(stop(FROM)); container.stopSelection.setDropoff(stop(TO))
        tab("Мои поездки")
        tap("Создать поездку")
        tap("Lada Vesta · А001АА77")
        button("Далее").performClick()
        waitText("Детали поездки")
        runBlocking { container.profile.removeVehicle(car).getOrThrow() }
        button("Далее").performClick()
        waitText("Автомобиль не найден")
        assertEquals(1, count("Шаг 2 из 3"))
    }

    /** Tapping a trip on driver home opens its active-trip screen. */
    @Test
    fun openTripFromDriverHome() {
        publish(container, driver()!!)
        tab("Мои поездки")
        tap("Опубликована")
        waitText("Попутчики")
        waitText("Бронирований пока нет")
    }

    private fun stop(id: Long) = runBlocking { container.stops.search(if (id == FROM) "Комсомольская" else "Павелецкий").getOrThrow() }
        .first { it.id == id }
}
