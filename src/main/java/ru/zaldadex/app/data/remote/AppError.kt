package ru.zaldadex.app.data.remote

/**
 * Ошибка, возвращаемая из обращений к серверу.
 */
data class AppError(
    val message: String,
    val code: String? = null,
    /** Транспортный сбой, а не ошибка API. */
    val isNetwork: Boolean = false,
    val isAuth: Boolean = false,
    /** Все серверы недоступны. */
    val isAllServersUnreachable: Boolean = false,
) {
    /**
     * Exact match on code. When code is null, neither flag is set.
     */
    val isSeatsGone: Boolean get() = code == "CONFLICT"          // мест не хватает
    val isRuleViolation: Boolean get() = code == "UNPROCESSABLE" // нарушено правило поездки
}
