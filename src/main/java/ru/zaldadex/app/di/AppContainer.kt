package ru.zaldadex.app.di

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.engine.HttpClientEngine
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.http.ContentType
import io.ktor.http.contentType
import ru.zaldadex.app.data.remote.ApiService
import ru.zaldadex.app.data.remote.ChatSocket
import ru.zaldadex.app.data.remote.RefreshRequest
import ru.zaldadex.app.data.remote.ServerConfigStore
import ru.zaldadex.app.data.remote.SessionRefresher
import ru.zaldadex.app.data.remote.TokenStore
import ru.zaldadex.app.data.remote.TokensResponse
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
     * Property initializers and init blocks run in declaration order, so refreshClient already
     * exists here. The refresher is built first because the authenticated client takes it as an
     * argument.
     */
    init {
        // Refresh calls go through refreshClient, not the authenticated client.
        refresher = SessionRefresher(tokens) { refreshRequest ->
            refresh(refreshRequest)
        }
        // engine() is called a second time, so this client gets its own engine rather than sharing
        // one with refreshClient.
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
     * This must stay below the init block. It reads http, which is only assigned there, and Kotlin
     * rejects reading it earlier.
     */
    val chatSocket: ChatSocket = ChatSocket(http = http, tokens = tokens, json = appJson)

    // ── Repositories ──────────────────────────────────────────────────────────────────────────
    val auth: AuthRepository = AuthRepository(api, tokens)
    /**
     * Every repository from here down shares the one api, and with it the bearer token and the
     * refresh handling of http.
     */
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
     * Any failure in the exchange or in decoding TokensResponse propagates out of this call into
     * the SessionRefresher lambda.
     */
    private suspend fun refresh(request: RefreshRequest): TokensResponse =
        refreshClient.post("auth/refresh") {
            contentType(ContentType.Application.Json)
            setBody(request)
        }.body()
}
