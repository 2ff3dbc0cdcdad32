/*
 * Launches the app and, if a system property is set, points both server addresses at it. It waits
 * for the login screen, walks the unmerged semantics tree to collect every text and prints them.
 * It then draws the window's decor view into a PNG file and asserts that two login-screen texts
 * are present.
 */
package ru.zaldadex.app

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.onRoot
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.annotation.GraphicsMode

/**
 * The app's start: MainActivity under Robolectric, its server setting pointed at
 * -Dzaldadex.server (default: the in-process stand-in). Prints the first screen's texts and
 * saves a screenshot to target/start-screen.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartAppTest : AppTest() {

    @Test
    fun startShowsLoginScreen() {
        // The @Before hook has already pointed both addresses at StandIn, so a property value set
        // here overrides that.
        System.getProperty("zaldadex.server")?.let { url ->
            runBlocking { container.servers.setExternal(url); container.servers.setInternal(url) }
        }
        waitText("Войти")
        val texts = mutableListOf<String>()
        fun collect(node: SemanticsNode) {
            node.config.getOrNull(SemanticsProperties.Text)?.forEach { texts += it.text }
            node.children.forEach(::collect)
        }
        // The unmerged tree lets texts nested inside merged nodes such as buttons be collected one
        // by one.
        collect(compose.onRoot(useUnmergedTree = true).fetchSemanticsNode())
        println("First screen: " + texts.joinToString(" | "))
        val png = File("target/start-screen.png").apply { parentFile?.mkdirs() }
        val root = compose.activity.window.decorView
        val shot = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        // The draw call runs on the UI thread, since the view hierarchy is drawn there.
        compose.runOnUiThread { root.draw(Canvas(shot)) }
        // Quality 100 is passed to compress, and PNG output is lossless.
        png.outputStream().use { shot.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screenshot: ${png.absolutePath}")
        assertTrue(texts.containsAll(listOf("С остановки", "Войти")))
    }
}
