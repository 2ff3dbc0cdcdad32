/*
 * Formats values for Russian-language display. RFC3339 strings are parsed into kotlinx.datetime
 * Instants and shown in the system default time zone as clock times, day-month phrases, relative
 * days or countdowns. Unparseable input becomes "—", an empty string, null or false, depending on
 * the function. Numbers are rounded by decimal, which works on the digit string of the double
 * through plainDigits and increment rather than by floating-point arithmetic. Noun forms after
 * counts come from plural, and status codes map to fixed labels.
 */
package ru.zaldadex.app.core.util

import kotlin.math.abs
import kotlin.time.DurationUnit
import kotlin.time.toDuration
import kotlinx.datetime.Clock
import kotlinx.datetime.DateTimeUnit
import kotlinx.datetime.Instant
import kotlinx.datetime.TimeZone
import kotlinx.datetime.plus
import kotlinx.datetime.toLocalDateTime
import kotlinx.datetime.todayIn

/* ---- time / dates ---- */

fun String.toInstantOrNull(): Instant? = runCatching { Instant.parse(this) }.getOrNull()
private fun Instant.local() = toLocalDateTime(TimeZone.currentSystemDefault())

/**
 * Genitive month names, indexed by monthNumber - 1, so months 1..12 map to indices 0..11.
 */
private val MONTHS_OF = listOf(
    "января", "февраля", "марта", "апреля", "мая", "июня",
    "июля", "августа", "сентября", "октября", "ноября", "декабря",
)

private fun two(n: Int) = n.toString().padStart(2, '0')
private fun Instant.hhmm(): String {
    val t = local(); return "${two(t.hour)}:${two(t.minute)}"
}

private fun Instant.dayMonth(): String {
    val t = local(); return "${t.dayOfMonth} ${MONTHS_OF[t.monthNumber - 1]}"
}

fun String.asTime(): String = toInstantOrNull()?.hhmm() ?: "—"

fun asDayTime(iso: String): String {
    val inst = iso.toInstantOrNull() ?: return "—"
    val today = Clock.System.todayIn(TimeZone.currentSystemDefault())
    val date = inst.local().date
    // Only today and tomorrow get relative words; every other date, including yesterday, falls
    // back to day and month.
    return when (date) {
        today -> "сегодня, ${inst.hhmm()}"
        today.plus(1, DateTimeUnit.DAY) -> "завтра, ${inst.hhmm()}"
        else -> "${inst.dayMonth()}, ${inst.hhmm()}"
    }
}

fun String.asDay(): String = toInstantOrNull()?.dayMonth() ?: "—"

/** Human countdown to an RFC3339 instant, e.g. "через 2 ч 14 мин". */
fun asCountdown(iso: String): String {
    val target = iso.toInstantOrNull() ?: return ""
    val d = target - Clock.System.now()
    // A target already in the past gets a fixed phrase instead of a negative countdown.
    if (d.isNegative()) return "уже началась"
    val minutes = d.inWholeMinutes
    return when {
        minutes < 1 -> "меньше минуты"
        minutes < 60 -> "через ${minutes.toInt()} ${plural(minutes.toInt(), "минуту", "минуты", "минут")}"
        else -> {
            // Both parts truncate: 134 minutes gives h = 2 and m = 134 % 60 = 14, so "через 2 ч 14
            // мин".
            val h = d.inWholeHours
            val m = minutes % 60
            "через $h ч $m мин"
        }
    }
}

/**
 * Returns an RFC3339 string that toInstantOrNull can parse back.
 */
fun minutesFromNowIso(minutes: Int): String =
    (Clock.System.now() + minutes.toDuration(DurationUnit.MINUTES)).toString()

/** Minutes until an RFC3339 instant. */
fun String.minutesLeft(): Int? =
    toInstantOrNull()?.let { (it - Clock.System.now()).inWholeMinutes.toInt() }

fun String.isToday(): Boolean {
    val tz = TimeZone.currentSystemDefault()
    // An unparseable string yields null, which never equals today, so the result is false.
    return toInstantOrNull()?.toLocalDateTime(tz)?.date == Clock.System.todayIn(tz)
}

/* ---- numbers / strings ---- */

fun asMoney(n: Int): String = "$n ₽"

/**
 * 999 gives "999 м"; 1500 gives decimal(1.5), which is "1,5 км".
 */
fun Int.asDistance(): String = if (this < 1000) "$this м" else "${decimal(this / 1000.0)} км"

fun asKm(x: Double): String = "${decimal(x)} км"

fun Double.asRating(): String = decimal(this)

/** Round-half-up formatting with a comma decimal separator. The digits are extracted
 *  exactly via string math on the double's shortest round-trip representation. */
fun decimal(value: Double, digits: Int = 1): String {
    if (value.isNaN() || value.isInfinite()) return value.toString()
    // Rounding uses the magnitude and the sign is added back at the end, so halves round away from
    // zero.
    val (whole, fraction) = plainDigits(abs(value))
    val padded = fraction.padEnd(digits + 1, '0')
    val kept = padded.substring(0, digits)
    // Leading zeros are stripped so increment sees a plain number. Example: 2.35 with digits 1
    // splits into "2" and "35", giving kept "3" and scaled "23".
    var scaled = (whole + kept).trimStart('0').ifEmpty { "0" }
    // The first dropped digit decides the rounding: '5' in "35" turns "23" into "24".
    if (padded[digits] >= '5') scaled = increment(scaled)
    // Keeps at least one digit before the comma. For 0.05, scaled "1" becomes "01" and the result
    // is "0,1".
    scaled = scaled.padStart(digits + 1, '0')
    val sign = if (value < 0) "-" else ""
    if (digits == 0) return sign + scaled
    return sign + scaled.dropLast(digits) + "," + scaled.takeLast(digits)
}

/** Splits a non-negative double into (integer, fractional) digit strings without any
 *  exponent — handles forms like "1.0E7" and tiny values like "5.0E-7". */
private fun plainDigits(value: Double): Pair<String, String> {
    // Relies on Double.toString switching to E notation for very large and very small values.
    val s = value.toString()
    val ePos = s.indexOfFirst { it == 'E' || it == 'e' }
    val mantissa = if (ePos < 0) s else s.substring(0, ePos)
    val exp = if (ePos < 0) 0 else s.substring(ePos + 1).toInt()
    val dot = mantissa.indexOf('.').let { if (it < 0) mantissa.length else it }
    val digits = mantissa.replace(".", "")
    // Shifts the decimal point by the exponent. "1.0E7" gives point 8 and digits "10", so the
    // result is ("10000000", ""). "5.0E-7" gives point -6, so the result is ("0", "00000050").
    val point = dot + exp
    return when {
        point <= 0 -> Pair("0", "0".repeat(-point) + digits)
        point >= digits.length -> Pair(digits + "0".repeat(point - digits.length), "")
        else -> Pair(digits.substring(0, point), digits.substring(point))
    }
}

/**
 * Adds one to a decimal digit string, turning trailing 9s into 0s. "199" becomes "200", and "99"
 * needs the extra leading "1" to become "100".
 */
private fun increment(number: String): String {
    val chars = number.toCharArray()
    for (i in chars.indices.reversed()) {
        if (chars[i] != '9') {
            chars[i] = chars[i] + 1
            return String(chars)
        }
        chars[i] = '0'
    }
    return "1" + String(chars)
}

fun seats(n: Int) = "$n " + plural(n, "место", "места", "мест")
fun trips(n: Int) = "$n " + plural(n, "поездка", "поездки", "поездок")

fun plural(n: Int, one: String, few: String, many: String): String {
    val mod100 = n % 100
    val mod10 = n % 10
    return when {
        // The teens take the "many" form even when they end in 1..4: 12 gives many, 21 gives one
        // and 23 gives few.
        mod100 in 11..14 -> many
        mod10 == 1 -> one
        mod10 in 2..4 -> few
        else -> many
    }
}

/** Walking time from a distance (~4.8 km/h). */
fun walkMinutes(meters: Int): String {
    // Uses 80 m per minute, about 4.8 km/h, and truncates. 200 m gives 2; 50 m gives 0, which is
    // raised to 1.
    val m = (meters / 80.0).toInt().coerceAtLeast(1)
    return "$m ${plural(m, "минута", "минуты", "минут")} пешком"
}

/**
 * Unknown codes are returned unchanged.
 */
fun statusLabel(status: String): String = when (status) {
    "draft" -> "Черновик"
    "active" -> "Ищем водителя"
    "published" -> "Опубликована"
    "matched" -> "Найден водитель"
    "confirmed" -> "Подтверждена"
    "in_progress" -> "В пути"
    "completed" -> "Завершена"
    "cancelled" -> "Отменена"
    "expired" -> "Истекла"
    "pending" -> "Ждёт подтверждения"
    "rejected" -> "Отклонена"
    "cancelled_by_rider" -> "Отменена пассажиром"
    "cancelled_by_driver" -> "Отменена водителем"
    "no_show" -> "Не пришёл"
    "boarded" -> "В машине"
    else -> status
}

fun driverStatusLabel(status: String?): String = when (status) {
    // A missing status and "none" share one label.
    null, "none" -> "Документы не загружены"
    "pending" -> "Документы на проверке"
    "approved" -> "Проверка пройдена"
    "rejected" -> "Документы отклонены"
    else -> status
}

fun adminRoleLabel(role: String?): String = when (role) {
    "owner" -> "Владелец"
    "moderator" -> "Модератор"
    "support" -> "Поддержка"
    // A missing role gives an empty string, and unknown roles pass through as they are.
    null -> ""
    else -> role
}
