/*
 * Serializable request body with a licence number, its issue date string and a scan URL.
 */
package ru.zaldadex.app.data.remote

import kotlinx.serialization.Serializable

@Serializable
data class SubmitDocsRequest(
    val licenseNumber: String,
    val licenseIssuedAt: String,
    val scanUrl: String,
)
