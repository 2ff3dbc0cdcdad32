/*
 * Builds the app-wide dependency container once, on first access.
 */
package ru.zaldadex.app

import android.app.Application
import java.io.File
import ru.zaldadex.app.di.AppContainer

class App : Application() {
    /**
     * Lazy, so filesDir is read only after the Application context exists.
     */
    val container: AppContainer by lazy {
        val base = "http://10.0.2.2:3000/api/v1/" // эмулятор -> хост-машина
        val dataDir = File(filesDir, "datastore").absolutePath
        AppContainer(base, dataDir, ::httpEngine)
    }
}
