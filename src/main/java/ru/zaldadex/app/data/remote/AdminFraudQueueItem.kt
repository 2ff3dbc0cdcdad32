/*
 * Holds one entry of an admin fraud queue as decoded by kotlinx.serialization, pairing a trip's
 * fraud score and flags with its driver and route details.
 */
package ru.zaldadex.app.data.remote

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * SerialName maps snake_case JSON keys. Decoding fails if id, fraud_score, departure_at, driver_id
 * or phone is absent, while other missing keys fall back to null or an empty flag list.
 */
@Serializable
data class AdminFraudQueueItem(
    val id: String,
    @SerialName("fraud_score") val fraudScore: Int,
    @SerialName("fraud_flags") val fraudFlags: List<String> = emptyList(),
    @SerialName("departure_at") val departureAt: String,
    @SerialName("cost_share_per_seat") val costSharePerSeat: Int? = null,
    @SerialName("cost_share_cap") val costShareCap: Int? = null,
    @SerialName("driver_id") val driverId: String,
    @SerialName("first_name") val firstName: String? = null,
    val phone: String,
    @SerialName("trips_as_driver") val tripsAsDriver: Int? = null,
    val origin: String? = null,
    val destination: String? = null,
)
