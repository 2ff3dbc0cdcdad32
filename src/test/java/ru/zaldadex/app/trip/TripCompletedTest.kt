/*
 * Tests the screen shown after a finished ride: rating the driver with stars, tags and a comment,
 * reporting the driver, and skipping. openReview registers the app's user, gets a completed ride
 * from completedRide and opens it from the rides tab. It returns that pair, used here as the
 * driver's container and the booking id, so tests can read the driver's rating and match the
 * report in the admin queue.
 */
package ru.zaldadex.app.trip

import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.annotation.Config
import ru.zaldadex.app.AppTest
import ru.zaldadex.app.di.AppContainer
import ru.zaldadex.app.rides.adminApp
import ru.zaldadex.app.rides.completedRide
import ru.zaldadex.app.rides.see
import ru.zaldadex.app.rides.tab
import ru.zaldadex.app.rides.tap
import ru.zaldadex.app.rides.waitFor

/** Trip completed, review and report (TripCompletedScreen, ReviewViewModel). */
@Config(qualifiers = "w411dp-h1600dp")
class TripCompletedTest : AppTest() {

    /** A completed ride of the app's user, opened from My rides «Оценить поездку». */
    private fun openReview(): Pair<AppContainer, String> {
        register()
        val ride = completedRide()
        tab("Поездки")
        tap("Оценить поездку")
        see("Поездка завершена")
        see("Lada · Vesta · А001АА77") // the summary has loaded above the stars
        return ride
    }

    /** Taps the [n]-th of the five stars (filled or not). */
    private fun star(n: Int) = compose.onAllNodes(hasText("★") or hasText("☆"))[n - 1].performClick()
    private fun count(text: String) = compose.onAllNodesWithText(text, useUnmergedTree = true).fetchSemanticsNodes().size

    @Test
    fun showsBookingSummary() {
        openReview()
        see("Lada · Vesta · А001АА77")
        see("Комсомольская площадь → Павелецкий вокзал")
        see("1 место")
    }

    @Test
    fun fiveStarsWithTagAndCommentChangeDriverRating() {
        val (driver, _) = openReview()
        // With no reviews yet the rating is null, so the 5.0 checked later comes from this single
        // review.
        assertEquals(null, runBlocking { driver.profile.me().getOrThrow().rating })
        star(5)
        tap("Пунктуальность")
        compose.onNode(hasSetTextAction()).performTextInput("Спасибо за поездку")
        tap("Отправить отзыв")
        // The screen leaving is the sign that the review went through; only after that is the
        // driver's profile read.
        waitFor { count("Поездка завершена") == 0 }
        val me = runBlocking { driver.profile.me().getOrThrow() }
        assertEquals(5.0, me.rating!!, 0.0)
        assertEquals(1, me.ratingCount)
    }

    @Test
    fun lowRatingReportReachesAdminQueue() {
        val (driver, booking) = openReview()
        star(1)
        tap("Пожаловаться на водителя")
        see("Жалоба отправлена, поддержка разберётся.")
        val driverId = runBlocking { driver.profile.me().getOrThrow().id }
        val queue = runBlocking { adminApp().admin.reportsQueue().getOrThrow() }
        assertTrue(queue.any { it.bookingId == booking && it.targetId == driverId })
    }

    @Test
    fun skipGoesBack() {
        openReview()
        tap("Пропустить")
        waitFor { count("Поездка завершена") == 0 }
        see("Оценить поездку")
        // The finished ride is no longer active: no cancel or SOS, and it counts as the rider's trip.
        see("Завершена")
        // A finished ride must offer neither a cancel action nor SOS.
        assertEquals(0, count("Отменить") + count("SOS"))
        assertEquals(1, runBlocking { container.profile.me().getOrThrow().tripsAsRider })
    }

    @Test
    fun sendNeedsAStarAndOnlyOneOrTwoStarsOfferAReport() {
        openReview()
        // Sending stays disabled until a star is picked.
        compose.onNodeWithText("Отправить отзыв").assertIsNotEnabled()
        star(3)
        see("Опоздание")
        // Three stars show tags such as «Опоздание» but no report link. Dropping to two stars must
        // bring the link in.
        assertEquals(0, count("Пожаловаться на водителя"))
        star(2)
        see("Пожаловаться на водителя")
    }
}
