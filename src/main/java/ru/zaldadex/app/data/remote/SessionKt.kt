package ru.zaldadex.app.data.remote

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore

/**
 * The top-level delegate keeps one DataStore per process for the "session" file.
 */
val Context.tokenDataStore: DataStore<Preferences> by preferencesDataStore(name = "session")
