package ru.zaldadex.app.data.remote

import kotlinx.serialization.Serializable

/**
 * Ответ API с найденными поездками. [emptyStateAction] необязателен
 * и по умолчанию пуст.
 */
@Serializable
data class SearchTripsResponse(
    val results: List<TripSearchItem>,
    val emptyStateAction: EmptyStateAction? = null,
)
