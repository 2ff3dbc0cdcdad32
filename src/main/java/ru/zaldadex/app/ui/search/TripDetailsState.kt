/*
 * Immutable UI snapshot for trip details: loaded trip, progress flags, booking success and error
 * message.
 */
package ru.zaldadex.app.ui.search

import ru.zaldadex.app.data.remote.TripDetailsDto

data class TripDetailsState(
    val trip: TripDetailsDto? = null,
    val loading: Boolean = false,
    val booking: Boolean = false,
    val booked: Boolean = false,
    val error: String? = null,
)
