/*
 * Serializable short vehicle description with an optional brand, model and plate.
 */
package ru.zaldadex.app.data.remote

import kotlinx.serialization.Serializable

@Serializable
data class VehicleBrief(
    val brand: String? = null,
    val model: String? = null,
    val plate: String? = null,
)
