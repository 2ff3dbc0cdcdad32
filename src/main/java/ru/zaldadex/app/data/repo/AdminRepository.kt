/*
 * Exposes the operator-panel calls of ApiService as suspend functions that return Result. Queue
 * and lookup methods pass the API's returned object or list straight through. Action methods drop
 * whatever the call returns and yield Unit on success. The only state is the injected api, so the
 * methods can be called in any order.
 */
package ru.zaldadex.app.data.repo

import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import ru.zaldadex.app.data.remote.AdminBlockUserRequest
import ru.zaldadex.app.data.remote.AdminDashboardDto
import ru.zaldadex.app.data.remote.AdminDriverQueueItem
import ru.zaldadex.app.data.remote.AdminFraudQueueItem
import ru.zaldadex.app.data.remote.AdminFuelPricesRequest
import ru.zaldadex.app.data.remote.AdminModerateRequest
import ru.zaldadex.app.data.remote.AdminReportQueueItem
import ru.zaldadex.app.data.remote.AdminSosQueueItem
import ru.zaldadex.app.data.remote.AdminUserDto
import ru.zaldadex.app.data.remote.AdminVehicleQueueItem
import ru.zaldadex.app.data.remote.ApiService

/**
 * Репозиторий операторской панели. Каждый запрос выполняется на IO-диспетчере,
 * а любая ошибка возвращается как Result.failure.
 */
@Singleton
class AdminRepository @Inject constructor(private val api: ApiService) {

    /**
     * Success carries the DTO exactly as the API returns it. Nothing is cached here, so every call
     * goes to api.
     */
    suspend fun dashboard(): Result<AdminDashboardDto> =
        withContext(Dispatchers.IO) { runCatching { api.adminDashboard() } }

    suspend fun driverQueue(): Result<List<AdminDriverQueueItem>> =
        withContext(Dispatchers.IO) { runCatching { api.adminDriverQueue() } }

    /**
     * The flag becomes the action string "approve" or "reject". The reason is sent either way
     * (null when the caller gives none).
     */
    suspend fun moderateDriver(userId: String, approve: Boolean, reason: String?): Result<Unit> =
        withContext(Dispatchers.IO) {
            runCatching {
                api.adminModerateDriver(
                    userId,
                    AdminModerateRequest(if (approve) "approve" else "reject", reason),
                )
                // The API result is discarded; ending the block with Unit makes its type match
                // Result<Unit>.
                Unit
            }
        }

    suspend fun vehicleQueue(): Result<List<AdminVehicleQueueItem>> =
        withContext(Dispatchers.IO) { runCatching { api.adminVehicleQueue() } }

    /**
     * Uses the same mapping as moderateDriver: true sends "approve" and false sends "reject", with
     * id passed as the first argument.
     */
    suspend fun moderateVehicle(id: String, approve: Boolean, reason: String?): Result<Unit> =
        withContext(Dispatchers.IO) {
            runCatching {
                api.adminModerateVehicle(
                    id,
                    AdminModerateRequest(if (approve) "approve" else "reject", reason),
                )
                Unit
            }
        }

    suspend fun sosQueue(): Result<List<AdminSosQueueItem>> =
        withContext(Dispatchers.IO) { runCatching { api.adminSosQueue() } }

    /**
     * The repository keeps no copy of the queue, so nothing local changes on success. A fresh
     * sosQueue call is the way to see the result.
     */
    suspend fun resolveSos(id: String): Result<Unit> =
        withContext(Dispatchers.IO) { runCatching { api.adminResolveSos(id); Unit } }

    suspend fun reportsQueue(): Result<List<AdminReportQueueItem>> =
        withContext(Dispatchers.IO) { runCatching { api.adminReportsQueue() } }

    suspend fun handleReport(id: String): Result<Unit> =
        withContext(Dispatchers.IO) { runCatching { api.adminHandleReport(id); Unit } }

    suspend fun fraudQueue(): Result<List<AdminFraudQueueItem>> =
        withContext(Dispatchers.IO) { runCatching { api.adminFraudQueue() } }

    /**
     * The query is passed unchanged, even when it is empty. The repository does no trimming or
     * validation.
     */
    suspend fun users(query: String): Result<List<AdminUserDto>> =
        withContext(Dispatchers.IO) { runCatching { api.adminUsers(query) } }

    /**
     * Unlike moderation, reason is non-null here and is the only field of AdminBlockUserRequest.
     */
    suspend fun blockUser(id: String, reason: String): Result<Unit> =
        withContext(Dispatchers.IO) { runCatching { api.adminBlockUser(id, AdminBlockUserRequest(reason)); Unit } }

    suspend fun unblockUser(id: String): Result<Unit> =
        withContext(Dispatchers.IO) { runCatching { api.adminUnblockUser(id); Unit } }

    /**
     * Both cityId and the caller-built body reach the API unchanged, with no checks here.
     */
    suspend fun updateFuelPrices(cityId: Int, body: AdminFuelPricesRequest): Result<Unit> =
        withContext(Dispatchers.IO) { runCatching { api.adminUpdateFuelPrices(cityId, body); Unit } }
}
