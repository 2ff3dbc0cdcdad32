package ru.zaldadex.app.data.remote

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** Водитель, ждущий проверки документов/подтверждения. */
@Serializable
data class AdminDriverQueueItem(
    @SerialName("user_id") val userId: String,
    @SerialName("license_number") val licenseNumber: String? = null,
    @SerialName("license_issued_at") val licenseIssuedAt: String? = null,
    @SerialName("license_scan_url") val licenseScanUrl: String? = null,
    @SerialName("selfie_url") val selfieUrl: String? = null,
    @SerialName("submitted_at") val submittedAt: String? = null,
    @SerialName("first_name") val firstName: String? = null,
    @SerialName("last_name") val lastName: String? = null,
    val phone: String
)
