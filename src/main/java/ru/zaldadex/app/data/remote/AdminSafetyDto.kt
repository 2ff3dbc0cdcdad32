/*
 * Decodes an open SOS count whose JSON key must be exactly sosOpen.
 */
package ru.zaldadex.app.data.remote

import kotlinx.serialization.Serializable

@Serializable
data class AdminSafetyDto(
    val sosOpen: Int,
)
