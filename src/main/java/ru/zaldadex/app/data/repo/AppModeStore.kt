/*
 * Persists the chosen app mode as a string in a preferences DataStore file at the given path and
 * exposes it as a flow.
 */
package ru.zaldadex.app.data.repo

import androidx.datastore.preferences.core.PreferenceDataStoreFactory
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import okio.Path.Companion.toPath

class AppModeStore(path: String) {

    private val store = PreferenceDataStoreFactory.createWithPath(
        produceFile = { path.toPath() },
    )

    private val key = stringPreferencesKey("mode")

    /**
     * Any stored value other than the driver string, including a missing key, reads as PASSENGER.
     */
    val mode: Flow<AppMode> = store.data.map { prefs ->
        if (prefs[key] == DRIVER_VALUE) AppMode.DRIVER else AppMode.PASSENGER
    }

    suspend fun set(mode: AppMode) {
        // Writes one of two fixed strings so that mode maps it back exactly.
        store.edit { it[key] = if (mode == AppMode.DRIVER) DRIVER_VALUE else PASSENGER_VALUE }
    }

    private companion object {
        const val PASSENGER_VALUE = "passenger"
        const val DRIVER_VALUE = "driver"
    }
}
