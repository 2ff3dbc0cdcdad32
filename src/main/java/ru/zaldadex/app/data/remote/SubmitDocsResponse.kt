/*
 * Serializable response to a document submission, holding an optional message.
 */
package ru.zaldadex.app.data.remote

import kotlinx.serialization.Serializable

@Serializable
data class SubmitDocsResponse(
    val message: String? = null,
)
