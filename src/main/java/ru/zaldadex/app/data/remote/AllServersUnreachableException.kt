package ru.zaldadex.app.data.remote

import java.io.IOException

/**
 * Сетевая ошибка: не удалось достучаться ни до одного из настроенных серверов.
 * Наследует IOException, поэтому ловится обработчиками `catch (e: IOException)`.
 */
class AllServersUnreachableException(cause: Throwable?) : IOException("Ни один из настроенных серверов не отвечает", cause)
