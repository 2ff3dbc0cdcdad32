/*
 * Inner error object, whose message parts are joined for display.
 */
package ru.zaldadex.app.data.remote

import kotlinx.serialization.Serializable

@Serializable
data class ApiErrorBody(
    val code: String,
    val message: List<String>,
)
