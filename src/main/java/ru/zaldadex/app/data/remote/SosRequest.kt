/*
 * Serializable SOS body in which the booking, coordinates and note are all optional and default to
 * null.
 */
package ru.zaldadex.app.data.remote

import kotlinx.serialization.Serializable

@Serializable
data class SosRequest(
    val bookingId: String? = null,
    val lat: Double? = null,
    val lon: Double? = null,
    val note: String? = null,
)
