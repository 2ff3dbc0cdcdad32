package ru.zaldadex.app.data.remote

import java.io.IOException
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import javax.net.ssl.SSLException
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Sends each request to the candidate servers in the configured order and fails over to the
 * next candidate when a server is unreachable (connection refused, DNS failure, timeout, …).
 *
 * Failover only happens when a [java.io.IOException] is thrown. HTTP error responses
 * (4xx/5xx from the API) are NOT treated as connection failures and don't trigger failover.
 */
class DynamicBaseUrlInterceptor @Inject constructor(
    private val serverConfig: ServerConfigStore,
) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val candidates = serverConfig.candidatesBlocking()
        val order = serverConfig.attemptOrder(candidates.size)

        var lastError: IOException? = null
        // Probe with a shorter connect timeout so we fail over quickly when an address is dead.
        val probeChain = chain.withConnectTimeout(PROBE_CONNECT_TIMEOUT_SEC, TimeUnit.SECONDS)

        for (index in order) {
            val candidate = candidates[index]
            val base = candidate.origin.toHttpUrlOrNull() ?: continue
            // After a TLS failure the request is not sent on to a cleartext candidate.
            if (lastError is SSLException && !base.isHttps) continue
            // Only the scheme, host and port change. The request's path and query stay, so any
            // path in origin is dropped.
            val newUrl = chain.request().url.newBuilder()
                .scheme(base.scheme)
                .host(base.host)
                .port(base.port)
                .build()
            val attempt = chain.request().newBuilder().url(newUrl).build()
            try {
                val response = probeChain.proceed(attempt)
                // Any response marks this candidate reachable, including one with a 4xx/5xx
                // status.
                serverConfig.markReachable(index)
                return response
            } catch (e: IOException) {
                lastError = e
                // Try the next candidate.
            }
        }
        // The cause is null when the order is empty or no origin parses.
        throw AllServersUnreachableException(lastError)
    }

    companion object {
        /**
         * This applies to the connect phase only. Read and write timeouts keep the chain's values.
         */
        private const val PROBE_CONNECT_TIMEOUT_SEC = 6
    }
}
