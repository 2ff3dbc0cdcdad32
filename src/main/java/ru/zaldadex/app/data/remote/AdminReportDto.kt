/*
 * Serializable admin report. The created_at, author_id and target_id JSON keys map to camelCase
 * fields, and status and text may be absent.
 */
package ru.zaldadex.app.data.remote

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class AdminReportDto(
    val id: String,
    val category: String,
    val status: String? = null,
    val text: String? = null,
    @SerialName("created_at") val createdAt: String,
    @SerialName("author_id") val authorId: String,
    @SerialName("target_id") val targetId: String,
)
