/*
 * Hosts the whole Compose UI: on creation it sets the content to AppRoot inside ZaldaDexTheme and
 * passes it the App's container.
 */
package ru.zaldadex.app

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import ru.zaldadex.app.core.design.ZaldaDexTheme

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent { ZaldaDexTheme { AppRoot((application as App).container) } }
    }
}
