/*
 * Serializable set of five integer counts, one for each admin queue.
 */
package ru.zaldadex.app.data.remote

import kotlinx.serialization.Serializable

@Serializable
data class AdminQueuesDto(
    val drivers: Int,
    val vehicles: Int,
    val sos: Int,
    val reports: Int,
    val fraud: Int,
)
