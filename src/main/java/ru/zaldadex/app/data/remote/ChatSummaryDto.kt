package ru.zaldadex.app.data.remote

import kotlinx.serialization.Serializable

/** Сводка по чату. */
@Serializable
data class ChatSummaryDto(
    val chatId: String,
    val bookingId: String,
    val bookingStatus: String,
    val tripStatus: String,
    val departureAt: String,
    val peer: DriverBrief,
    val vehicle: String? = null,
    val lastMessage: String? = null,
    val lastMessageAt: String? = null,
    val unread: Int = 0,
)
