/*
 * Serializable body wrapping the refresh token that RefreshApi posts to auth/refresh.
 */
package ru.zaldadex.app.data.remote

import kotlinx.serialization.Serializable

@Serializable
data class RefreshRequest(val refreshToken: String)
