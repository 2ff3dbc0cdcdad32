/*
 * Serializable share-link reply; both fields are nullable and default to null when absent.
 */
package ru.zaldadex.app.data.remote

import kotlinx.serialization.Serializable

@Serializable
data class ShareLinkResponse(
    val url: String? = null,
    val expiresInHours: Int? = null,
)
