/*
 * Immutable snapshot of the driver home screen: the trip list, today's derived totals, and loading
 * and error flags.
 */
package ru.zaldadex.app.ui.driver

import ru.zaldadex.app.data.remote.MyTripDto

data class DriverHomeState(
    val trips: List<MyTripDto> = emptyList(),
    val tripsToday: Int = 0,
    val dailyLimit: Int = 3,
    val compensationToday: Int = 0,
    val costToday: Int = 0,
    val pendingTotal: Int = 0,
    val loading: Boolean = false,
    val error: String? = null,
)
