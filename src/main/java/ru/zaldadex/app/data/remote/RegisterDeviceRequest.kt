/*
 * Serializable payload pairing a device token with a platform string.
 */
package ru.zaldadex.app.data.remote

import kotlinx.serialization.Serializable

@Serializable
data class RegisterDeviceRequest(val token: String, val platform: String)
