/*
 * Holds one immutable snapshot of the rides screen: bookings, ride requests, and the loading,
 * error, share and SOS flags.
 */
package ru.zaldadex.app.ui.rides

import ru.zaldadex.app.data.remote.MyBookingDto
import ru.zaldadex.app.data.remote.RideRequestDto

/**
 * Every field has a default, so MyRidesState() is the empty, idle starting snapshot.
 */
data class MyRidesState(
    val bookings: List<MyBookingDto> = emptyList(),
    val requests: List<RideRequestDto> = emptyList(),
    val loading: Boolean = false,
    val error: String? = null,
    val shareUrl: String? = null,
    val sosSent: Boolean = false,
)
