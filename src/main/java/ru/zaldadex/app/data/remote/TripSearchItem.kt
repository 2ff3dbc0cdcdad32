package ru.zaldadex.app.data.remote

// ---------- Trips ----------

@kotlinx.serialization.Serializable
data class TripSearchItem(
    val id: String,
    val departureAt: String,
    val departureWindowMin: Int,
    val pickupAt: String,
    val rideMinutes: Int,
    val walkToPickupM: Int,
    val walkFromDropoffM: Int,
    val seatsFree: Int,
    val seatsTotal: Int,
    val costSharePerSeat: Int,
    val instantBooking: Boolean,
    val alreadyBooked: Boolean,
    val route: RouteEnds,
    val driver: DriverBrief,
    val vehicle: VehicleBrief,
    val score: Double,
)
