/*
 * Models the admin dashboard payload as marketplace, queue and safety sections plus an optional
 * role.
 */
package ru.zaldadex.app.data.remote

import kotlinx.serialization.Serializable

/**
 * A missing role decodes as null, but the other three sections are required.
 */
@Serializable
data class AdminDashboardDto(
    val marketplace: AdminMarketplaceDto,
    val queues: AdminQueuesDto,
    val safety: AdminSafetyDto,
    val role: String? = null,
)
