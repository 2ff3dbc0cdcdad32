package ru.zaldadex.app.data.remote

import kotlinx.serialization.Serializable

// поля опциональные — отправляем только те, что надо изменить.
@Serializable
data class UpdateRequestBody(
    val desiredAt: String? = null,
    val windowMin: Int? = null,
    val seats: Int? = null,
    val maxCostShare: Int? = null,
    val needsChildSeat: Boolean? = null,
)
