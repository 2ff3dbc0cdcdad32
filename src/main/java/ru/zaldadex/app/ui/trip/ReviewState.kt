/*
 * Holds the immutable state of a review form: the booking under review, rating, tags, text, and
 * submit or report flags.
 */
package ru.zaldadex.app.ui.trip

import ru.zaldadex.app.data.remote.MyBookingDto

data class ReviewState(
    val booking: MyBookingDto? = null,
    val rating: Int = 0,
    val tags: Set<String> = emptySet(),
    val text: String = "",
    val submitting: Boolean = false,
    val submitted: Boolean = false,
    val reported: Boolean = false,
    val error: String? = null,
)
