/*
 * Builds the app's object graph, made of the persisted stores, two Ktor clients, the API service,
 * the chat socket and the repositories, and hands it to Compose screens through LocalAppContainer
 * and appViewModel. Each request on the authenticated client passes through an HttpSend
 * interceptor. It adds the stored access token on non-public paths and sends through
 * executeWithFallback over the configured servers. On a 401 it asks SessionRefresher for a new
 * token and resends once. The refresh itself goes through a second client built without tokens or
 * refresher, so its 401s are returned, not refreshed again. Initialization order matters:
 * refresher before http, and http and api before the socket and repositories.
 */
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
import io.ktor.client.call.body
import io.ktor.client.engine.HttpClientEngine
import io.ktor.client.plugins.HttpResponseValidator
import io.ktor.client.plugins.HttpSend
import io.ktor.client.plugins.HttpTimeout
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.client.plugins.defaultRequest
import io.ktor.client.plugins.plugin
import io.ktor.client.plugins.websocket.WebSockets
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.statement.bodyAsText
import io.ktor.http.ContentType
import io.ktor.http.HttpHeaders
import io.ktor.http.contentType
import io.ktor.http.encodedPath
import io.ktor.http.isSuccess
import io.ktor.serialization.kotlinx.json.json
import kotlinx.serialization.json.Json
import ru.zaldadex.app.data.remote.ApiHttpException
import ru.zaldadex.app.data.remote.ApiService
import ru.zaldadex.app.data.remote.ChatSocket
import ru.zaldadex.app.data.remote.RefreshRequest
import ru.zaldadex.app.data.remote.ServerConfigStore
import ru.zaldadex.app.data.remote.SessionRefresher
import ru.zaldadex.app.data.remote.TokenStore
import ru.zaldadex.app.data.remote.TokensResponse
import ru.zaldadex.app.data.remote.executeWithFallback
import ru.zaldadex.app.data.remote.isPublicPath
import ru.zaldadex.app.data.repo.AdminRepository
import ru.zaldadex.app.data.repo.AdminSessionStore
import ru.zaldadex.app.data.repo.AppModeStore
import ru.zaldadex.app.data.repo.AuthRepository
import ru.zaldadex.app.data.repo.BookingsRepository
import ru.zaldadex.app.data.repo.ChatRepository
import ru.zaldadex.app.data.repo.ProfileRepository
import ru.zaldadex.app.data.repo.RequestEditStore
import ru.zaldadex.app.data.repo.SafetyRepository
import ru.zaldadex.app.data.repo.SearchRepository
import ru.zaldadex.app.data.repo.SettingsRepository
import ru.zaldadex.app.data.repo.StopSelectionStore
import ru.zaldadex.app.data.repo.StopsRepository
import ru.zaldadex.app.data.repo.TripsRepository

/**
 * Manual composition root. Holds singletons.
 *
 * Each new repository is wired here by hand.
 */
class AppContainer(baseUrl: String, dataDir: String, engine: () -> HttpClientEngine) {

    /**
     * Session tokens are persisted under dataDir and shared by the interceptor of http, the chat
     * socket, the auth repository and the refresher.
     */
    val tokens: TokenStore = TokenStore("$dataDir/session.preferences_pb")
    val servers: ServerConfigStore = ServerConfigStore("$dataDir/server_config.preferences_pb")
    val appMode: AppModeStore = AppModeStore("$dataDir/app_mode.preferences_pb")
    val adminSession: AdminSessionStore = AdminSessionStore()
    val requestEdit: RequestEditStore = RequestEditStore()
    /** In-memory holder for the stop selection. */
    val stopSelection: StopSelectionStore = StopSelectionStore()

    /** Vanilla HTTP client for the refresh exchange. No bearer, no SessionRefresher interceptor :
     *  otherwise an expired access token would recurse the refresh. */
    private val refreshClient: HttpClient = createHttpClient(
        baseUrl = baseUrl,
        engine = engine(),
        tokens = null,
        servers = servers,
        refresher = null,
    )

    /** Exchanges refresh tokens through [refreshClient]. */
    private val refresher: SessionRefresher

    val http: HttpClient
    val api: ApiService

    /**
     * Kotlin runs property initializers and init blocks in textual order, so http and api are
     * assigned here before chatSocket and the repositories below read them; declaring those above
     * this block would hand them an unassigned client.
     */
    init {
        // Refresh calls go through refreshClient, not the authenticated client.
        refresher = SessionRefresher(tokens) { refreshRequest ->
            refresh(refreshRequest)
        }
        // The engine() factory is called a second time, so this client and refreshClient each get
        // their own engine instance.
        http = createHttpClient(
            baseUrl = baseUrl,
            engine = engine(),
            tokens = tokens,
            servers = servers,
            refresher = refresher,
        )
        api = ApiService(http)
    }

    /**
     * Uses the authenticated client and the same token store; the upgrade's 101 status is let
     * through by the response validator.
     */
    val chatSocket: ChatSocket = ChatSocket(http = http, tokens = tokens, json = appJson)

    // ── Repositories ──────────────────────────────────────────────────────────────────────────
    val auth: AuthRepository = AuthRepository(api, tokens)
    val profile: ProfileRepository = ProfileRepository(api)
    val settings: SettingsRepository = SettingsRepository(api)
    val stops: StopsRepository = StopsRepository(api)
    val search: SearchRepository = SearchRepository(api)
    val trips: TripsRepository = TripsRepository(api)
    val bookings: BookingsRepository = BookingsRepository(api)
    val chats: ChatRepository = ChatRepository(api)
    val admin: AdminRepository = AdminRepository(api)
    val safety: SafetyRepository = SafetyRepository(api)

    /**
     * The relative path resolves against baseUrl through defaultRequest. Because refreshClient
     * still goes through the interceptor with tokens and refresher set to null, the server
     * fallback applies but no bearer header is sent and a 401 is never retried. A non-2xx reply
     * surfaces as ApiHttpException from the validator.
     */
    private suspend fun refresh(request: RefreshRequest): TokensResponse =
        refreshClient.post("auth/refresh") {
            contentType(ContentType.Application.Json)
            setBody(request)
        }.body()
}

/**
 * Единые настройки (де)сериализации API.
 */
val appJson: Json = Json {
    // Unknown fields from the server are skipped. Null properties are left out when encoding, and
    // missing nullable fields decode as null. A null or unknown enum value for a property with a
    // default falls back to that default.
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
    // Connecting may take up to 15 s, and at most 30 s may pass between packets on an open socket.
    install(HttpTimeout) {
        connectTimeoutMillis = 15_000
        socketTimeoutMillis = 30_000
    }
    install(ContentNegotiation) { json(appJson) }
    install(WebSockets)
    HttpResponseValidator {
        validateResponse { response ->
            if (!response.status.isSuccess() && response.status.value != 101) { // 101: the chat socket's upgrade
                // The body is read for the exception when possible; if reading fails, an empty
                // string is stored.
                throw ApiHttpException(
                    code = response.status.value,
                    body = runCatching { response.bodyAsText() }.getOrDefault(""),
                )
            }
        }
    }
    // Lets callers pass relative paths such as "auth/refresh"; Accept is appended to every request
    // built through this client.
    defaultRequest {
        url(baseUrl)
        headers.append(HttpHeaders.Accept, "application/json")
    }
}.also { client ->
    // Каждый запрос отправляется через executeWithFallback по списку серверов.
    client.plugin(HttpSend).intercept { request ->
        // Access-токен каждого защищённого вызова — у публичных путей заголовка нет.
        if (tokens != null && !isPublicPath(request.url.encodedPath)) {
            tokens.access()?.let { request.headers.set(HttpHeaders.Authorization, "Bearer $it") }
        }
        val firstCall = executeWithFallback(servers, request)

        // Access просрочен → тихо обновляем сессию и повторяем запрос ровно один раз.
        val sentToken = request.headers[HttpHeaders.Authorization]
        // The retry happens only when a refresher exists and a bearer header was actually sent, so
        // public paths and refreshClient calls return their 401 unchanged. For example, a
        // protected call with an expired token gets 401, a new token is fetched, the header is
        // replaced and the request is resent; a second 401 is returned as is.
        if (firstCall.response.status.value == 401 && refresher != null && sentToken != null) {
            // The refresher gets the raw token that was sent, not the header value. When it yields
            // null, the original 401 call is returned.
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
    // Reading the local without a provider fails at once with this message, not with a default
    // container.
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
    // The initializer captures the container read during composition and gets the owner's
    // CreationExtras as its receiver, which are passed on to create.
    val factory = viewModelFactory {
        initializer { create(this, app) }
    }
    // Owners with a default factory supply their own extras, which a create lambda can use to
    // build a SavedStateHandle; other owners get empty extras.
    val extras = if (owner is HasDefaultViewModelProviderFactory) {
        owner.defaultViewModelCreationExtras
    } else {
        CreationExtras.Empty
    }
    // An existing instance of VM in the owner's store is returned as is, so create runs only when
    // no instance is stored yet.
    return viewModel(viewModelStoreOwner = owner, factory = factory, extras = extras)
}
