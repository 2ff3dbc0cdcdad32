/*
 * Serializable cancel request body with an optional reason that defaults to null.
 */
package ru.zaldadex.app.data.remote

import kotlinx.serialization.Serializable

@Serializable
data class CancelBody(
    val reason: String? = null,
)
