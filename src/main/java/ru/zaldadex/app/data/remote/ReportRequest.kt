/*
 * Holds a report on a target with a reason; the booking and text are optional.
 */
package ru.zaldadex.app.data.remote

import kotlinx.serialization.Serializable

@Serializable
data class ReportRequest(
    val targetId: String,
    val reason: String,
    val bookingId: String? = null,
    val text: String? = null,
)
