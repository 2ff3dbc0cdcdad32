/*
 * Creates the OkHttp-backed Ktor engine, which retries on connection failure and sets a 30-second
 * ping interval. Full request and response bodies are logged only in debug builds.
 */
package ru.zaldadex.app

import io.ktor.client.engine.HttpClientEngine
import io.ktor.client.engine.okhttp.OkHttp
import okhttp3.logging.HttpLoggingInterceptor
import java.util.concurrent.TimeUnit

fun httpEngine(): HttpClientEngine = OkHttp.create {
    config { retryOnConnectionFailure(true); pingInterval(30, TimeUnit.SECONDS) }
    if (BuildConfig.DEBUG) addInterceptor(HttpLoggingInterceptor().apply { level = HttpLoggingInterceptor.Level.BODY })
}
