package ru.zaldadex.app.data.remote

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.http.ContentType
import io.ktor.http.contentType

// Holds the HTTP client and the authentication calls: login, registration,
// password reset and change, and token refresh. Each call posts a JSON body
// and reads the typed response.
class ApiService(private val http: HttpClient) {

    // ===== AUTH =====

    suspend fun login(body: LoginRequest): AuthResponse =
        http.post("auth/login") { contentType(ContentType.Application.Json); setBody(body) }
            .body<AuthResponse>()

    /**
     * Registration returns the same AuthResponse type as login.
     */
    suspend fun register(body: RegisterRequest): AuthResponse =
        http.post("auth/register") { contentType(ContentType.Application.Json); setBody(body) }
            .body<AuthResponse>()

    /**
     * This call and the password change return only OkResponse, with no tokens.
     */
    suspend fun forgotPassword(body: ForgotPasswordRequest): OkResponse =
        http.post("auth/password/forgot") { contentType(ContentType.Application.Json); setBody(body) }
            .body<OkResponse>()

    /**
     * Password change posts to "auth/password" itself, while the forgot flow sits one segment
     * deeper.
     */
    suspend fun changePassword(body: ChangePasswordRequest): OkResponse =
        http.post("auth/password") { contentType(ContentType.Application.Json); setBody(body) }
            .body<OkResponse>()

    /**
     * Refresh is read as TokensResponse, a different type from the AuthResponse returned by login
     * and registration.
     */
    suspend fun refresh(body: RefreshRequest): TokensResponse =
        http.post("auth/refresh") { contentType(ContentType.Application.Json); setBody(body) }
            .body<TokensResponse>()

}
