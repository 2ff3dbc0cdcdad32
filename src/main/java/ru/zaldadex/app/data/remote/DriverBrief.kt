/*
 * Serializable driver summary whose optional fields default to null and counts to zero.
 */
package ru.zaldadex.app.data.remote

import java.util.Locale
import kotlinx.serialization.Serializable

@Serializable
data class DriverBrief(
    val id: String,
    val firstName: String? = null,
    val avatarUrl: String? = null,
    val rating: Double? = null,
    val ratingCount: Int = 0,
    val tripsCount: Int = 0,
) {
    /**
     * Null when rating is null; otherwise one decimal in Russian style, e.g. 4.75 gives "4,8".
     */
    val ratingLabel: String?
        get() = rating?.let { String.format(Locale("ru"), "%.1f", it) }
}
