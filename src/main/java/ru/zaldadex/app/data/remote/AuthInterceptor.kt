package ru.zaldadex.app.data.remote

import javax.inject.Inject
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response

/**
 * Подставляет access JWT в каждый запрос API, кроме публичных путей (аутентификация, остановки,
 * поиск поездок, ссылки /shared/, health). Без токена запрос уходит как есть.
 */
class AuthInterceptor @Inject constructor(
    private val tokens: TokenStore,
) : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val req = chain.request()
        // Публичные маршруты уходят без заголовка авторизации.
        if (req.isPublic()) return chain.proceed(req)
        val access = tokens.accessBlocking() ?: return chain.proceed(req)
        // header() replaces any Authorization already on the request rather than adding a second
        // one.
        val authed = req.newBuilder()
            .header("Authorization", "Bearer $access")
            .build()
        return chain.proceed(authed)
    }

    /**
     * Substring match on the encoded path: a fragment anywhere in it makes the request public,
     * including new endpoints under auth/ or stops.
     */
    private fun Request.isPublic(): Boolean {
        val path = url.encodedPath
        return path.contains("/auth/") ||
            path.contains("/stops") ||
            path.contains("/search/trips") ||
            path.contains("/shared/") ||
            path.endsWith("/health")
    }
}
