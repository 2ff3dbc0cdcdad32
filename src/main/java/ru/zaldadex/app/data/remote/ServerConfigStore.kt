package ru.zaldadex.app.data.remote

import androidx.datastore.preferences.core.PreferenceDataStoreFactory
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import io.ktor.http.Url
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.runBlocking
import kotlinx.datetime.Clock
import okio.Path.Companion.toPath

/**
 * Адреса серверов (внешний и внутренний), переопределяемые в приложении
 * и хранимые в DataStore (preferences). Задание пустого значения
 * сбрасывает переопределение к адресу по умолчанию.
 */
class ServerConfigStore(path: String) {
    private val store = PreferenceDataStoreFactory.createWithPath(produceFile = { path.toPath() })

    private val externalKey = stringPreferencesKey("external_override")
    private val internalKey = stringPreferencesKey("internal_override")

    /** Пусто => используется [EXTERNAL_DEFAULT]. */
    val external: Flow<String> = store.data.map { it[externalKey] ?: EXTERNAL_DEFAULT }

    /** Пусто => используется [INTERNAL_DEFAULT]. */
    val internal: Flow<String> = store.data.map { it[internalKey] ?: INTERNAL_DEFAULT }

    /**
     * Индекс в [candidates] последнего адреса, который ответил. Хранится
     * только в памяти и сбрасывается при рестарте процесса.
     */
    @Volatile
    private var lastGoodIndex = 0

    /**
     * Момент (мс), до которого [attemptOrder] начинает с [lastGoodIndex],
     * а не с внешнего адреса.
     */
    @Volatile
    private var nextExternalRetryAt: Long = 0L

    /** Сохранить переопределение внешнего адреса (или сбросить к дефолту пустым значением). */
    suspend fun setExternal(value: String?) = setOverride(externalKey, value)

    /** Сохранить переопределение локального адреса (или сбросить к дефолту пустым значением). */
    suspend fun setInternal(value: String?) = setOverride(internalKey, value)

    private suspend fun setOverride(key: Preferences.Key<String>, value: String?) {
        // The assignment yields Unit, so the key is removed only when normalize returns null. The
        // flows then read a removed key as the default.
        store.edit { prefs ->
            normalize(value)?.let { prefs[key] = it } ?: prefs.remove(key)
        }
    }

    /** Адреса для перебора: внешний (индекс 0) и внутренний (индекс 1). */
    suspend fun candidates(): List<ServerCandidate> = listOf(
        ServerCandidate("внешний", external.first()),
        ServerCandidate("внутренний", internal.first()),
    )

    /** [candidates] для вызова не из корутин. */
    fun candidatesBlocking(): List<ServerCandidate> = runBlocking { candidates() }

    /**
     * Порядок, в котором перебираются [candidates]: если недавно ответил
     * не внешний адрес и ещё рано перепроверять внешний — сначала он,
     * дальше остальные по кругу. Иначе — с индекса 0 (внешний).
     */
    fun attemptOrder(size: Int): List<Int> {
        // Example with lastGoodIndex = 1, size 2, marked at time t: before t + 60 000 ms the order
        // is [1, 0]; after that, or once index 0 answers, it is [0, 1].
        val orderStart = if (lastGoodIndex == 0 || now() >= nextExternalRetryAt) 0 else lastGoodIndex
        return (orderStart until size) + (0 until orderStart)
    }

    /** Отметить, что адрес с индексом [index] только что ответил — см. [lastGoodIndex]. */
    fun markReachable(index: Int) {
        lastGoodIndex = index
        // Only a success on a non-external address opens the recheck window. Marking index 0
        // leaves the timestamp alone, because index 0 already makes the order start at 0.
        if (index != 0) nextExternalRetryAt = now() + EXTERNAL_RECHECK_MS
    }

    private fun now(): Long = Clock.System.now().toEpochMilliseconds()

    /** Приводит адрес к виду `схема://хост:порт`; `null` — если пусто или не разбирается. */
    private fun normalize(value: String?): String? {
        // Null and blank input are both treated as empty.
        val trimmed = value?.trim() ?: ""
        if (trimmed.isEmpty()) return null
        // A bare address is given http, not https.
        val withScheme =
            if (!trimmed.startsWith("http://") && !trimmed.startsWith("https://")) "http://$trimmed" else trimmed
        val url = runCatching { Url(withScheme) }.getOrNull() ?: return null
        if (url.host.isEmpty()) return null
        return "${url.protocol.name}://${url.host}:${url.port}"
    }

    companion object {
        const val EXTERNAL_DEFAULT = "https://server.example"
        const val INTERNAL_DEFAULT = "http://192.168.50.169"

        /** См. [ServerConfigStore.nextExternalRetryAt] */
        private const val EXTERNAL_RECHECK_MS = 60_000L
    }
}
