/*
 * Persists access and refresh tokens and a user id in a preferences DataStore file at the given
 * path. Writes go through edit, so each save or clear is applied as one transaction. Reads take
 * the first emission of store.data, which is the current snapshot, while the flows keep emitting
 * on every change. Blocking wrappers run the suspend calls under runBlocking.
 */
package ru.zaldadex.app.data.remote

import androidx.datastore.preferences.core.PreferenceDataStoreFactory
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.runBlocking
import okio.Path.Companion.toPath

/**
 * Хранит access/refresh token и id пользователя в DataStore.
 */
@Singleton
class TokenStore @Inject constructor(
    path: String,
) {
    private val store = PreferenceDataStoreFactory.createWithPath(produceFile = { path.toPath() })

    private val refreshKey = stringPreferencesKey("refresh")
    private val accessKey = stringPreferencesKey("access")
    private val userIdKey = stringPreferencesKey("user_id")

    /**
     * Authorization depends only on the refresh token, so a stored access token without a refresh
     * token counts as signed out.
     */
    val isAuthorized: Flow<Boolean> =
        store.data.map { prefs -> prefs[refreshKey] != null }

    /** id текущего пользователя. */
    val userId: Flow<String?> =
        store.data.map { prefs -> prefs[userIdKey] }

    suspend fun save(access: String, refresh: String, userId: String? = null) {
        store.edit { prefs ->
            prefs[accessKey] = access
            prefs[refreshKey] = refresh
            // A null userId keeps any previously stored id instead of erasing it.
            if (userId != null) prefs[userIdKey] = userId
        }
    }

    suspend fun clear() {
        store.edit { it.clear() } // refresh/access/user_id — одним действием
    }

    suspend fun access(): String? = store.data.first()[accessKey]

    suspend fun refresh(): String? = store.data.first()[refreshKey]

    // Блокирующие обёртки — для вызова не из корутин.
    fun accessBlocking(): String? = runBlocking { access() }

    fun refreshBlocking(): String? = runBlocking { refresh() }

    /**
     * No userId is passed here, so the stored id stays unchanged.
     */
    fun saveBlocking(access: String, refresh: String) =
        runBlocking { save(access, refresh) }

    fun clearBlocking() = runBlocking { clear() }
}
