/*
 * Fetches and updates the user's settings through ApiService on the IO dispatcher, returning each
 * response or failure as a Result.
 */
package ru.zaldadex.app.data.repo

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import ru.zaldadex.app.data.remote.ApiService
import ru.zaldadex.app.data.remote.SettingsDto
import ru.zaldadex.app.data.remote.UpdateSettingsRequest

class SettingsRepository(private val api: ApiService) {
    suspend fun get(): Result<SettingsDto> = withContext(Dispatchers.IO) { runCatching { api.settings() } }
    /**
     * On success the Result holds the SettingsDto the server returns for the update.
     */
    suspend fun update(body: UpdateSettingsRequest): Result<SettingsDto> =
        withContext(Dispatchers.IO) { runCatching { api.updateSettings(body) } }
}
