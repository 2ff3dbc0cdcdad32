package ru.zaldadex.app.data.repo

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers

/**
 * Android-реализация I/O-диспетчера репозиториев.
 */
internal val ioDispatcher: CoroutineDispatcher = Dispatchers.IO
