/*
 * Holds the chosen pickup and dropoff stops as read-only state flows that observers collect,
 * changed only through the setters, swap and clear.
 */
package ru.zaldadex.app.data.repo

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import ru.zaldadex.app.data.remote.StopDto

/**
 * In-memory store for the pickup/dropoff stops the user picks.
 */
class StopSelectionStore {
    private val _pickup = MutableStateFlow<StopDto?>(null)
    val pickup: StateFlow<StopDto?> = _pickup.asStateFlow()

    private val _dropoff = MutableStateFlow<StopDto?>(null)
    val dropoff: StateFlow<StopDto?> = _dropoff.asStateFlow()

    fun setPickup(stop: StopDto) { _pickup.value = stop }
    fun setDropoff(stop: StopDto) { _dropoff.value = stop }

    /**
     * Between the two assignments, collectors may briefly see both flows holding the same stop.
     */
    fun swap() {
        val tmp = _pickup.value
        _pickup.value = _dropoff.value
        _dropoff.value = tmp
    }

    /**
     * Resets both stops to null, the same state a new instance starts with.
     */
    fun clear() {
        _pickup.value = null
        _dropoff.value = null
    }
}
