package ru.zaldadex.app.di

import androidx.compose.runtime.Composable
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.CreationExtras
import androidx.lifecycle.viewmodel.compose.LocalViewModelStoreOwner
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory

import io.ktor.client.HttpClient
import io.ktor.client.engine.HttpClientEngine
import io.ktor.client.plugins.HttpResponseValidator
import io.ktor.client.plugins.HttpSend
import io.ktor.client.plugins.HttpTimeout
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.client.plugins.defaultRequest
import io.ktor.client.plugins.plugin
import io.ktor.client.plugins.websocket.WebSockets
import io.ktor.client.statement.bodyAsText
import io.ktor.http.HttpHeaders
import io.ktor.http.encodedPath
import io.ktor.http.isSuccess
import io.ktor.serialization.kotlinx.json.json

import kotlinx.serialization.json.Json

import ru.zaldadex.app.data.remote.ApiHttpException
import ru.zaldadex.app.data.remote.ServerConfigStore
import ru.zaldadex.app.data.remote.SessionRefresher
import ru.zaldadex.app.data.remote.TokenStore
import ru.zaldadex.app.data.remote.executeWithFallback
import ru.zaldadex.app.data.remote.isPublicPath

/**
 * Единые настройки (де)сериализации API.
 */
val appJson: Json = Json {
    // Unknown server fields are skipped, missing fields decode as null, and null or unknown values
    // for fields with defaults fall back to those defaults.
    ignoreUnknownKeys = true
    explicitNulls = false
    coerceInputValues = true
}

/** Сборка единого [HttpClient] из движка платформы. */
fun createHttpClient(
    baseUrl: String,
    engine: HttpClientEngine,
    servers: ServerConfigStore,
    tokens: TokenStore?,
    refresher: SessionRefresher?,
): HttpClient = HttpClient(engine) {
    install(HttpTimeout) {
        connectTimeoutMillis = 15_000
        socketTimeoutMillis = 30_000
    }
    install(ContentNegotiation) { json(appJson) }
    install(WebSockets)
    HttpResponseValidator {
        validateResponse { response ->
            if (!response.status.isSuccess() && response.status.value != 101) { // 101: the chat socket's upgrade
                throw ApiHttpException(
                    code = response.status.value,
                    body = runCatching { response.bodyAsText() }.getOrDefault(""),
                )
            }
        }
    }
    defaultRequest {
        url(baseUrl)
        headers.append(HttpHeaders.Accept, "application/json")
    }
}.also { client ->
    // Каждый запрос отправляется через executeWithFallback по списку серверов.
    client.plugin(HttpSend).intercept { request ->
        // Access-токен каждого защищённого вызова — у публичных путей заголовка нет.
        if (tokens != null && !isPublicPath(request.url.encodedPath)) {
            // With no stored access token the call goes out without Authorization.
            tokens.access()?.let { request.headers.set(HttpHeaders.Authorization, "Bearer $it") }
        }
        // The header is set beforehand so every fallback server receives the same Authorization.
        val firstCall = executeWithFallback(servers, request)

        // Access просрочен → тихо обновляем сессию и повторяем запрос ровно один раз.
        val sentToken = request.headers[HttpHeaders.Authorization]
        // Refresh is attempted only when a token was actually sent, so public and anonymous 401s
        // pass through. The repeated call's 401 is not checked again, which prevents a refresh
        // loop.
        if (firstCall.response.status.value == 401 && refresher != null && sentToken != null) {
            // The refresher takes the bare token without the "Bearer " prefix. A null result means
            // no fresh token, so the original 401 is returned.
            val fresh = refresher.freshToken(sentToken.removePrefix("Bearer "))
                ?: return@intercept firstCall
            request.headers.set(HttpHeaders.Authorization, "Bearer $fresh")
            executeWithFallback(servers, request)
        } else {
            firstCall
        }
    }
}

/** Глобальный контейнер приложения, поставляемый через CompositionLocal. */
val LocalAppContainer = staticCompositionLocalOf<AppContainer> {
    error("AppContainer не передан: экран открыт мимо корня приложения")
}

/**
 * ViewModel, получающая контейнер через фабрику.
 */
@Composable
inline fun <reified VM : ViewModel> appViewModel(
    owner: ViewModelStoreOwner = checkNotNull(LocalViewModelStoreOwner.current) { "Нет владельца ViewModel" },
    noinline create: (CreationExtras, AppContainer) -> VM,
): VM {
    val app = LocalAppContainer.current
    val factory = viewModelFactory {
        initializer { create(this, app) }
    }
    // The owner's default extras keep SavedStateHandle creation available, and other owners get
    // empty extras.
    val extras = if (owner is HasDefaultViewModelProviderFactory) {
        owner.defaultViewModelCreationExtras
    } else {
        CreationExtras.Empty
    }
    return viewModel(viewModelStoreOwner = owner, factory = factory, extras = extras)
}
