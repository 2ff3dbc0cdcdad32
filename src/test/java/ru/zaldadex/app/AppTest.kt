package ru.zaldadex.app

import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import java.io.File
import java.util.concurrent.atomic.AtomicLong
import kotlinx.coroutines.runBlocking
import org.junit.Before
import org.junit.Rule
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import ru.zaldadex.app.di.AppContainer
import ru.zaldadex.standin.startStandIn

/** The server stand-in (stubs/server), started once per test JVM on a free loopback port. */
object StandIn {
    private val server by lazy { startStandIn(port = 0) }
    val url: String get() = "http://127.0.0.1:${server.port}"
    private val next = AtomicLong(System.nanoTime() % 1_000_000)

    /** A phone number no other test has used in this JVM. */
    fun newPhone(): String = "+7900" + (next.incrementAndGet() % 10_000_000).toString().padStart(7, '0')

    /** What the login screen's server dialog does: both candidates point at the stand-in. */
    suspend fun pointAt(container: AppContainer) {
        container.servers.setExternal(url)
        container.servers.setInternal(url)
    }
}

const val PASSWORD = "secret123"
const val ADMIN_PHONE = "+79990000001"
const val ADMIN_PASSWORD = "admin12345"

/** MainActivity under Robolectric, its server setting pointed at the stand-in. */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    val container: AppContainer get() = (compose.activity.application as App).container

    @Before
    fun pointAtStandIn() = runBlocking { StandIn.pointAt(container) }

    /** Registers a fresh account through the real AuthRepository; the app signs in. Returns the phone. */
    fun register(first: String = "Тест"): String {
        val phone = StandIn.newPhone()
        runBlocking { container.auth.register(phone, PASSWORD, firstName = first, consent = true).getOrThrow() }
        return phone
    }

    fun signIn(phone: String, password: String = PASSWORD) {
        runBlocking { container.auth.login(phone, password).getOrThrow() }
    }

    /** A second, separate app container (own DataStore files), signed in as a fresh account. */
    fun otherUser(first: String = "Другой"): Pair<AppContainer, String> {
        val dir = File(compose.activity.filesDir, "other-" + System.nanoTime()).absolutePath
        val other = AppContainer("http://10.0.2.2:3000/api/v1/", dir, ::httpEngine)
        val phone = StandIn.newPhone()
        runBlocking {
            StandIn.pointAt(other)
            other.auth.register(phone, PASSWORD, firstName = first, consent = true).getOrThrow()
        }
        return other to phone
    }

    /** Waits until a node with [text] exists (network calls run off the main thread). */
    fun waitText(text: String, timeoutMs: Long = 10_000, substring: Boolean = false) {
        compose.waitUntil(timeoutMs) {
            compose.onAllNodes(hasText(text, substring = substring), useUnmergedTree = true)
                .fetchSemanticsNodes().isNotEmpty()
        }
    }
}
