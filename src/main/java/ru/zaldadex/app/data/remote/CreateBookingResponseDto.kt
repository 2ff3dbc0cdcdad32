/*
 * Decodes a JSON reply via kotlinx.serialization; absent decisionDeadline or message fields become
 * null.
 */
package ru.zaldadex.app.data.remote

import kotlinx.serialization.Serializable

/**
 * Decoding throws if any field without a default is missing.
 */
@Serializable
data class CreateBookingResponseDto(
    val id: String,
    val status: String,
    val seats: Int,
    val costShare: Int,
    val serviceFee: Int,
    val total: Int,
    val method: String,
    val decisionDeadline: String? = null,
    val message: String? = null,
)
