package ru.zaldadex.app.data.repo

import kotlinx.coroutines.withContext

/** Выполняет [block] на I/O-диспетчере и заворачивает результат или исключение в [Result]. */
private suspend inline fun <T> io(crossinline block: suspend () -> T): Result<T> =
    withContext(ioDispatcher) { runCatching { block() } }
