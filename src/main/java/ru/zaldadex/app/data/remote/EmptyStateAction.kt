/*
 * Serializable value pairing an action string with its message text.
 */
package ru.zaldadex.app.data.remote

import kotlinx.serialization.Serializable

@Serializable
data class EmptyStateAction(
    val action: String,
    val message: String,
)
