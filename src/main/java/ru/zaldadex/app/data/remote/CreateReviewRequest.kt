/*
 * Review payload with a required rating; text defaults to null and tags to an empty list.
 */
package ru.zaldadex.app.data.remote

import kotlinx.serialization.Serializable

@Serializable
data class CreateReviewRequest(
    val rating: Int,
    val text: String? = null,
    val tags: List<String> = emptyList(),
)
