package ru.zaldadex.app.ui.stops

import ru.zaldadex.app.data.remote.StopDto

/**
 * Defaults describe an empty, idle picker; error is null until a load fails.
 */
data class StopPickerState(
    val query: String = "",
    val stops: List<StopDto> = emptyList(),
    val loading: Boolean = false,
    val error: String? = null,
    /**
     * Set when location permission was refused or no location was available for nearby stops.
     */
    val locationDenied: Boolean = false,
)
