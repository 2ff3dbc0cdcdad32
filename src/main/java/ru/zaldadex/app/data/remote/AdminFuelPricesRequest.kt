/*
 * Serializable admin request holding four optional fuel prices, each null unless set.
 */
package ru.zaldadex.app.data.remote

import kotlinx.serialization.Serializable

@Serializable
data class AdminFuelPricesRequest(
    val ai92: Double? = null,
    val ai95: Double? = null,
    val diesel: Double? = null,
    val gas: Double? = null,
)
