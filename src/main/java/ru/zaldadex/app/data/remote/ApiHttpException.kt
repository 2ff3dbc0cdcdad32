package ru.zaldadex.app.data.remote

/**
 * Не-2xx ответ сервера: код статуса и сырое тело ответа, см. [toAppError].
 */
class ApiHttpException(
    val code: Int,
    val body: String,
) : Exception("HTTP $code")
