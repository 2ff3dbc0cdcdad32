package ru.zaldadex.app.data.remote

/**
 * Пути, которые идут без Bearer-токена.
 */
internal fun isPublicPath(encodedPath: String): Boolean =
    encodedPath.contains("/auth/") ||
        encodedPath.contains("/stops") ||
        encodedPath.contains("/search/trips") ||
        encodedPath.contains("/shared/") ||
        encodedPath.endsWith("/health")
