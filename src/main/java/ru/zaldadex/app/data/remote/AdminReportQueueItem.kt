/*
 * Holds one admin report queue entry decoded from JSON, mapping snake_case keys such as created_at
 * onto camelCase properties.
 */
package ru.zaldadex.app.data.remote

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Nullable fields default to null and may be absent; missing required keys fail decoding.
 */
@Serializable
data class AdminReportQueueItem(
    val id: String,
    val category: String,
    val text: String? = null,
    @SerialName("created_at") val createdAt: String,
    @SerialName("booking_id") val bookingId: String? = null,
    @SerialName("author_id") val authorId: String,
    @SerialName("author_name") val authorName: String? = null,
    @SerialName("target_id") val targetId: String,
    @SerialName("target_name") val targetName: String? = null,
    @SerialName("target_rating") val targetRating: Double? = null,
)
