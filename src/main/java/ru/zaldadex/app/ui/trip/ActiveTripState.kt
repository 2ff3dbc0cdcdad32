package ru.zaldadex.app.ui.trip

import ru.zaldadex.app.data.remote.TripDetailsDto

/**
 * Immutable screen state; the defaults mean no trip loaded yet, nothing in progress and no error
 * shown.
 */
data class ActiveTripState(
    val trip: TripDetailsDto? = null,
    val loading: Boolean = false,
    val acting: Boolean = false,
    val actingBookingId: String? = null,
    val error: String? = null,
    /** Публичная ссылка для «поделиться». */
    val shareUrl: String? = null,
    /** Флаг отправки СОС. */
    val sosSent: Boolean = false,
    /** Поездка завершена. */
    val finished: Boolean = false,
    /** id брони, связанной с завершённой поездкой. */
    val finishedBookingId: String? = null,
)
