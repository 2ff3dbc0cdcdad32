/*
 * Classifies request paths as token-free by substring match, so "/api/stops/5" counts as public,
 * and declares the "session" preferences store on Context.
 */
package ru.zaldadex.app.data.remote

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore

/**
 * Пути, которые идут без Bearer-токена.
 */
internal fun isPublicPath(encodedPath: String): Boolean =
    encodedPath.contains("/auth/") ||
        encodedPath.contains("/stops") ||
        encodedPath.contains("/search/trips") ||
        encodedPath.contains("/shared/") ||
        encodedPath.endsWith("/health")

/**
 * The delegate gives one shared DataStore per process for the "session" file, whichever Context
 * reads it.
 */
val Context.tokenDataStore: DataStore<Preferences> by preferencesDataStore(name = "session")
