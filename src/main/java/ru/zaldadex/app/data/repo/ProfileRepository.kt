/*
 * Wraps the remote profile, vehicle, document, account and push-token calls so each runs on
 * ioDispatcher and returns a Result instead of throwing. The three calls that yield a MeResponse
 * pass through keep, which caches a successful response for observers of current. A failed call
 * leaves the cached profile unchanged.
 */
package ru.zaldadex.app.data.repo

import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import ru.zaldadex.app.data.remote.AddVehicleRequest
import ru.zaldadex.app.data.remote.ApiService
import ru.zaldadex.app.data.remote.MeResponse
import ru.zaldadex.app.data.remote.RegisterDeviceRequest
import ru.zaldadex.app.data.remote.SubmitDocsRequest
import ru.zaldadex.app.data.remote.SubmitDocsResponse
import ru.zaldadex.app.data.remote.UpdateProfileRequest
import ru.zaldadex.app.data.remote.VehicleDto

class ProfileRepository(private val api: ApiService) {

    /**
     * Last successful profile; null until me, update or becomeDriver succeeds, and null again
     * after forget.
     */
    private val _current = MutableStateFlow<MeResponse?>(null)
    val current: StateFlow<MeResponse?> = _current.asStateFlow()

    suspend fun me(): Result<MeResponse> = withContext(ioDispatcher) {
        runCatching { api.me() }
    }.keep()

    suspend fun update(firstName: String?, lastName: String?, email: String?): Result<MeResponse> =
        withContext(ioDispatcher) {
            runCatching { api.updateProfile(UpdateProfileRequest(firstName, lastName, email)) }
        }.keep()

    suspend fun becomeDriver(): Result<MeResponse> = withContext(ioDispatcher) {
        runCatching { api.becomeDriver() }
    }.keep()

    fun forget() { _current.value = null }

    // -- driver vehicles / documents ---------------------------------------

    suspend fun addVehicle(body: AddVehicleRequest): Result<VehicleDto> =
        withContext(ioDispatcher) { runCatching { api.addVehicle(body) } }

    /**
     * The response value is dropped; the trailing Unit makes the block's type Unit, so the Result
     * is Result<Unit>.
     */
    suspend fun removeVehicle(id: String): Result<Unit> =
        withContext(ioDispatcher) { runCatching { api.removeVehicle(id); Unit } }

    suspend fun submitDocs(body: SubmitDocsRequest): Result<SubmitDocsResponse> =
        withContext(ioDispatcher) { runCatching { api.submitDocs(body) } }

    /** Deletes the account server-side. */
    suspend fun deleteAccount(): Result<Unit> =
        withContext(ioDispatcher) { runCatching { api.deleteAccount(); Unit } }

    suspend fun registerPushToken(token: String, platform: String): Result<Unit> =
        withContext(ioDispatcher) {
            runCatching {
                api.registerDevice(RegisterDeviceRequest(token, platform))
                Unit
            }
        }

    /**
     * Applied after withContext returns, so the StateFlow write happens on the caller's context;
     * getOrThrow cannot throw here because isSuccess was checked first.
     */
    private fun Result<MeResponse>.keep(): Result<MeResponse> {
        if (isSuccess) _current.value = getOrThrow()
        return this
    }
}
