/*
 * Defines navigation route strings: each constant is a pattern with {name} placeholders for
 * registering a destination, and each paired function fills those placeholders to build the
 * concrete path to navigate to.
 */
package ru.zaldadex.app.ui.nav

import android.net.Uri

object Routes {
    const val LOGIN = "auth/login"
    const val REGISTER = "auth/register"

    const val SEARCH = "search"
    const val STOP_PICKER = "stops/{slot}"
    /**
     * The slot text goes in unencoded, so stopPicker("from") gives "stops/from".
     */
    fun stopPicker(slot: String) = "stops/$slot"

    const val TRIP_DETAILS = "trip/{tripId}"
    fun tripDetails(id: String) = "trip/$id"

    const val CHATS = "chats"
    /**
     * peerName is URI-encoded, so a name with "/", "?" or "%" stays one segment; navigation
     * decodes it.
     */
    const val CHAT = "chat/{chatId}/{peerName}"
    fun chat(chatId: String, peerName: String) = "chat/$chatId/${Uri.encode(peerName)}"

    /**
     * Differs from TRIP_DETAILS by the trailing "active" segment, e.g. activeTrip("42") gives
     * "trip/42/active".
     */
    const val ACTIVE_TRIP = "trip/{tripId}/active"
    fun activeTrip(id: String) = "trip/$id/active"

    const val COMPLETED = "booking/{bookingId}/done/{isDriver}"
    /**
     * The Boolean is written as text, e.g. completed("b7", false) gives "booking/b7/done/false".
     */
    fun completed(bookingId: String, isDriver: Boolean) = "booking/$bookingId/done/$isDriver"

    const val CREATE_TRIP = "publish"
    const val CREATE_REQUEST = "request/new"

    const val MY_RIDES = "rides"

    const val PROFILE = "profile"
    const val EDIT_PROFILE = "profile/edit"
    const val PAYMENTS = "profile/payments"
    const val DRIVER_HOME = "driver"
    const val VEHICLE_FORM = "vehicle/new"
    const val DRIVER_DOCS = "profile/docs"
    const val SETTINGS = "settings/notifications"
    const val ADMIN = "admin"
}
