/*
 * Tests chats between the app's user, as passenger, and a driver who lives in a second container.
 * bookedRide() must run first: it registers the passenger, books the driver's trip, has the driver
 * approve it, and stores the driver's container and the chat id found by booking id. Driver
 * messages are sent through the driver's repository. The app's screen is then checked through
 * semantics texts, match counts and horizontal positions on a tall 411×1400 dp screen.
 */
package ru.zaldadex.app.chat

import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performTextInput
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.annotation.Config
import ru.zaldadex.app.AppTest
import ru.zaldadex.app.di.AppContainer
import ru.zaldadex.app.rides.book
import ru.zaldadex.app.rides.driverWithTrip
import ru.zaldadex.app.rides.see
import ru.zaldadex.app.rides.tab
import ru.zaldadex.app.rides.tap
import ru.zaldadex.app.rides.waitFor

/** Chats (ChatListScreen/ChatListViewModel, ChatScreen/ChatViewModel) between a passenger and the driver. */
@Config(qualifiers = "w411dp-h1400dp")
class ChatTest : AppTest() {

    /**
     * Both fields are set only by bookedRide(), and reading them earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var driver: AppContainer
    private lateinit var chatId: String

    /** The app's user books a trip (confirmed); [driver] is its driver in another container. */
    private fun bookedRide(driverName: String = "Водитель") {
        register("Пассажир")
        val (d, trip) = driverWithTrip(name = driverName)
        driver = d
        val booking = book(container, trip.id)
        runBlocking { driver.bookings.approve(booking).getOrThrow() }
        // single() fails the test when the driver has no chat, or more than one, for this booking.
        chatId = runBlocking { driver.chats.chats().getOrThrow().single { it.bookingId == booking }.chatId }
    }

    private fun driverSays(text: String) = runBlocking { driver.chats.send(chatId, text).getOrThrow() }
    private fun count(text: String) = compose.onAllNodesWithText(text, useUnmergedTree = true).fetchSemanticsNodes().size
    /**
     * Returns the left edge, in root coordinates, of the only node with this text;
     * fetchSemanticsNode fails when none or several match.
     */
    private fun left(text: String) = compose.onNodeWithText(text, useUnmergedTree = true).fetchSemanticsNode().boundsInRoot.left

    /** Opens the chat from the «Чаты» tab. */
    private fun openChat(lastMessage: String) {
        tab("Чаты")
        tap(lastMessage)
        see("Отправить")
        waitFor { count(lastMessage) == 1 } // the list has left the screen
    }

    @Test
    fun listShowsPeerCarLastMessageUnreadAndLiveUpdates() {
        bookedRide()
        driverSays("Здравствуйте")
        tab("Чаты")
        see("Здравствуйте")
        see("Водитель")
        see("Lada Vesta · А001АА77", substring = true)
        // "1" is the unread count after one driver message, and "2" is the count after the second.
        see("1")
        driverSays("Я у входа")
        see("Я у входа")
        see("2")
    }

    @Test
    fun readChatOwnMessagesApartAndPeerMessagesLive() {
        bookedRide()
        driverSays("Выезжаю")
        runBlocking { container.chats.send(chatId, "Жду на остановке").getOrThrow() }
        openChat("Жду на остановке")
        see("Выезжаю")
        // The user's own message must sit further right than the peer's.
        assertTrue(left("Жду на остановке") > left("Выезжаю"))
        driverSays("Буду через 5 минут")
        see("Буду через 5 минут")
    }

    /** A connect() made before sign-in (no token yet) does not keep the socket shut after it. */
    @Test
    fun socketOpensAfterAConnectBeforeSignIn() {
        waitText("Войти")
        // This call is made before sign-in, so no token exists yet.
        container.chatSocket.connect()
        Thread.sleep(500) // its job finds no token and ends
        readChatOwnMessagesApartAndPeerMessagesLive()
    }

    /** A peer name with "/" and "?" still opens the chat, titled as written. */
    @Test
    fun peerNameWithSlashOpensTheChat() {
        bookedRide("Ли/Ян?")
        driverSays("Жду")
        openChat("Жду")
        see("Ли/Ян?")
    }

    @Test
    fun sendMessageReachesDriverOnce() {
        bookedRide()
        driverSays("Где вы?")
        openChat("Где вы?")
        compose.onNode(hasSetTextAction()).performTextInput("Уже иду")
        tap("Отправить")
        // Delivery is confirmed on the driver's side: a message with this body that is not the
        // driver's own.
        waitFor { runBlocking { driver.chats.messages(chatId).getOrThrow() }.any { it.body == "Уже иду" && !it.isMine } }
        see("Уже иду")
        compose.waitForIdle()
        // The sent text must appear exactly once on screen.
        assertEquals(1, count("Уже иду"))
    }

    @Test
    fun emptyDraftSendsNothing() {
        bookedRide()
        driverSays("Алло")
        openChat("Алло")
        compose.onNodeWithText("Отправить").assertIsNotEnabled()
        compose.onNode(hasSetTextAction()).performTextInput("   ")
        compose.onNodeWithText("Отправить").assertIsNotEnabled()
        // Only the driver's one message exists, so the blank draft sent nothing.
        assertEquals(1, runBlocking { driver.chats.messages(chatId).getOrThrow() }.size)
    }

    @Test
    fun failedSendKeepsTheDraftAndShowsTheError() {
        bookedRide()
        driverSays("Привет")
        openChat("Привет")
        // 2001 characters is one over the 2000 limit that the error text names.
        val long = "а".repeat(2001)
        compose.onNode(hasSetTextAction()).performTextInput(long)
        tap("Отправить")
        see("Сообщение: от 1 до 2000 символов")
        // The long draft is still in the field after the failed send.
        assertEquals(1, compose.onAllNodes(hasSetTextAction() and androidx.compose.ui.test.hasText(long)).fetchSemanticsNodes().size)
    }
}
