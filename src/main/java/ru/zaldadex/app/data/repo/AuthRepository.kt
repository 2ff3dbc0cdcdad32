/*
 * Runs authentication calls through ApiService on ioDispatcher and returns each outcome as a
 * Result, so exceptions reach callers as failures instead of being thrown. Login and register
 * store the returned access token, refresh token and user id in TokenStore, and logout clears
 * them. The two flows are read straight from TokenStore.
 */
package ru.zaldadex.app.data.repo

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.withContext
import ru.zaldadex.app.data.remote.ApiService
import ru.zaldadex.app.data.remote.ChangePasswordRequest
import ru.zaldadex.app.data.remote.ForgotPasswordRequest
import ru.zaldadex.app.data.remote.LoginRequest
import ru.zaldadex.app.data.remote.RefreshRequest
import ru.zaldadex.app.data.remote.RegisterRequest
import ru.zaldadex.app.data.remote.TokenStore

class AuthRepository(
    private val api: ApiService,
    private val tokens: TokenStore,
) {
    /**
     * These flows are not held here, so they reflect whatever TokenStore holds after login,
     * register or logout update it.
     */
    val isAuthorized: Flow<Boolean> = tokens.isAuthorized
    val currentUserId: Flow<String?> = tokens.userId

    /** Возвращает true если юзер новый */
    suspend fun login(phone: String, password: String): Result<Boolean> =
        withContext(ioDispatcher) {
            runCatching {
                val res = api.login(LoginRequest(phone, password))
                // Tokens are saved only after the call returns; if api.login throws, nothing is
                // stored and the Result is a failure.
                tokens.save(res.accessToken, res.refreshToken, res.user.id)
                res.isNewUser
            }
        }

    /** Возвращает true если юзер новый */
    suspend fun register(
        phone: String,
        password: String,
        email: String? = null,
        firstName: String? = null,
        lastName: String? = null,
        consent: Boolean = false,
    ): Result<Boolean> =
        withContext(ioDispatcher) {
            runCatching {
                // Blank optional fields are sent as null rather than empty strings. The single
                // consent flag sets both consentPd and consentTos.
                val res = api.register(
                    RegisterRequest(
                        phone = phone,
                        password = password,
                        email = email?.ifBlank { null },
                        firstName = firstName?.ifBlank { null },
                        lastName = lastName?.ifBlank { null },
                        consentPd = consent,
                        consentTos = consent,
                    )
                )
                tokens.save(res.accessToken, res.refreshToken, res.user.id)
                res.isNewUser
            }
        }

    suspend fun forgotPassword(email: String): Result<Unit> =
        withContext(ioDispatcher) {
            // The email is trimmed before sending, and the response is dropped so the Result
            // carries Unit.
            runCatching { api.forgotPassword(ForgotPasswordRequest(email.trim())); Unit }
        }

    /** Change password for currently authorized user */
    suspend fun changePassword(current: String, newPassword: String): Result<Unit> =
        withContext(ioDispatcher) {
            // Unlike login and register, this leaves stored tokens untouched.
            runCatching { api.changePassword(ChangePasswordRequest(current, newPassword)); Unit }
        }

    /** Logs out on the server if a refresh token is present (errors ignored), then clears local tokens */
    suspend fun logout(): Result<Unit> =
        withContext(ioDispatcher) {
            runCatching {
                // The inner runCatching absorbs a failed server logout so local tokens are still
                // cleared; with no refresh token, no server call is made.
                tokens.refresh()?.let { runCatching { api.logout(RefreshRequest(it)) } }
                tokens.clear()
                Unit
            }
        }
}
