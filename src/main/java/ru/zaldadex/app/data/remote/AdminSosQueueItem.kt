package ru.zaldadex.app.data.remote

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** Элемент очереди SOS. */
@Serializable
data class AdminSosQueueItem(
    val id: String,
    @SerialName("user_id") val userId: String,
    @SerialName("booking_id") val bookingId: String? = null,
    val note: String? = null,
    @SerialName("created_at") val createdAt: String,
    val lat: Double? = null,
    val lon: Double? = null,
    @SerialName("first_name") val firstName: String? = null,
    val phone: String,
)
