package ru.zaldadex.app.ui.admin

import ru.zaldadex.app.data.remote.AdminDriverQueueItem
import ru.zaldadex.app.data.remote.AdminFraudQueueItem
import ru.zaldadex.app.data.remote.AdminReportQueueItem
import ru.zaldadex.app.data.remote.AdminSosQueueItem
import ru.zaldadex.app.data.remote.AdminVehicleQueueItem

/**
 * loading starts true, so the initial state already reads as loading before any queue arrives;
 * canModerate starts false, so decisions stay off until it is set.
 */
data class AdminQueuesState(
    val tab: QueueType = QueueType.DRIVERS,
    val loading: Boolean = true,
    val error: String? = null,
    val drivers: List<AdminDriverQueueItem> = emptyList(),
    val vehicles: List<AdminVehicleQueueItem> = emptyList(),
    val sos: List<AdminSosQueueItem> = emptyList(),
    val reports: List<AdminReportQueueItem> = emptyList(),
    val fraud: List<AdminFraudQueueItem> = emptyList(),
    /** id of the row whose decision call is in flight. */
    val actingOn: String? = null,
    /** Whether the current user may take moderation decisions. */
    val canModerate: Boolean = false,
)
