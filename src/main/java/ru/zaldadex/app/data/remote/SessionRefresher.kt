package ru.zaldadex.app.data.remote

import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/** Single-flight обновления сессии: параллельные вызовы обновляют токены только один раз. */
class SessionRefresher(
    private val tokens: TokenStore,
    private val refreshCall: suspend (RefreshRequest) -> TokensResponse,
) {
    private val lock = Mutex()

    suspend fun freshToken(staleToken: String?): String? = lock.withLock {
        val current = tokens.access()
        // A different access token means another caller refreshed while this one waited on the
        // lock, so reuse it.
        if (current != null && current != staleToken) return current
        val refresh = tokens.refresh() ?: return null
        // Only a refusal from the server (4xx) clears the session; a network or server error and a
        // cancellation are rethrown, and the stored tokens stay.
        val renewed = runCatching { refreshCall(RefreshRequest(refresh)) }
            .onFailure { if (it !is ApiHttpException || it.code >= 500) throw it }.getOrNull()
        // A refused refresh clears stored tokens; later calls then return null.
        if (renewed == null) {
            tokens.clear()
            return null
        }
        tokens.save(renewed.accessToken, renewed.refreshToken)
        return renewed.accessToken
    }
}
