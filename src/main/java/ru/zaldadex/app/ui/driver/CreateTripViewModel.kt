/*
 * Drives a three-step trip creation form whose whole UI state lives in one StateFlow of
 * CreateTripState. Pickup and dropoff are mirrored in from a shared selection store, vehicles come
 * from the driver's profile, and the estimate fetched when leaving step 2 supplies the cost-share
 * cap and default. Every action replaces the state through update with a copied value, and network
 * calls run in viewModelScope, reporting failures through the error field. Publishing needs
 * pickup, dropoff and a vehicle, and on success clears the shared selection and marks the state
 * published.
 */
package ru.zaldadex.app.ui.driver

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import ru.zaldadex.app.data.remote.CreateTripRequest
import ru.zaldadex.app.data.remote.toAppError
import ru.zaldadex.app.data.repo.ProfileRepository
import ru.zaldadex.app.data.repo.StopSelectionStore
import ru.zaldadex.app.data.repo.TripsRepository

class CreateTripViewModel(
    private val trips: TripsRepository,
    private val profile: ProfileRepository,
    private val selection: StopSelectionStore,
) : ViewModel() {

    private val _state = MutableStateFlow(CreateTripState())
    val state: StateFlow<CreateTripState> = _state.asStateFlow()

    init {
        // Mirror the shared pickup/dropoff selection into the state.
        viewModelScope.launch {
            // combine emits only once both flows have produced a value, then again on every change
            // of either, so the state always holds the latest pair.
            combine(selection.pickup, selection.dropoff) { a, b -> a to b }
                .collect { (pickup, dropoff) ->
                    _state.update { it.copy(pickup = pickup, dropoff = dropoff) }
                }
        }
    }

    /** Populate the vehicle picker from the driver's profile. */
    fun loadVehicles() {
        viewModelScope.launch {
            profile.me().fold(
                onSuccess = { me ->
                    val vehicles = me.driver?.vehicles.orEmpty()
                    val approved = vehicles.filter { it.status == "approved" }
                    _state.update {
                        // With no approved vehicle the full list is shown but no default is
                        // chosen, and an existing choice is always kept; e.g. [A pending, B
                        // approved] with no choice gives list [B] and vehicleId B.
                        it.copy(
                            vehicles = approved.ifEmpty { vehicles },
                            vehicleId = it.vehicleId ?: approved.firstOrNull()?.id,
                        )
                    }
                },
                onFailure = { e -> _state.update { it.copy(error = e.toAppError().message) } },
            )
        }
    }

    fun onVehicle(id: String) = _state.update { it.copy(vehicleId = id) }

    fun onDepartureIn(minutes: Int) = _state.update { it.copy(departureInMinutes = minutes) }

    fun onSeats(n: Int) = _state.update { it.copy(seatsTotal = n) }

    fun onAutoApprove(value: Boolean) = _state.update { it.copy(autoApprove = value) }

    /**
     * Driver nudged cost-share; clamped to the [0; capPerSeat] range
     * from the current estimate. Ignored while there is no estimate.
     */
    fun onCostShare(value: Int) {
        // E.g. with a cap of 300, a value of 450 becomes 300 and a value of -20 becomes 0.
        val cap = _state.value.estimate?.costShare?.capPerSeat ?: return
        _state.update { it.copy(costSharePerSeat = value.coerceIn(0, cap)) }
    }

    /**
     * The step never drops below 1, and going back also clears any shown error.
     */
    fun back() = _state.update { it.copy(step = (it.step - 1).coerceAtLeast(1), error = null) }

    /** Step 2 is the gate to step 3: fetch the estimate first. */
    fun next() {
        val s = _state.value
        // On step 2 the step advances only when the estimate succeeds, inside estimate(); on the
        // other steps it advances directly, capped at 3.
        if (s.step == 2) {
            estimate()
        } else {
            _state.update { it.copy(step = (it.step + 1).coerceAtMost(3), error = null) }
        }
    }

    private fun estimate() {
        val s = _state.value
        // Returns without setting estimating if any required input is missing, so next() on step 2
        // then does nothing visible.
        val from = s.pickup ?: return
        val to = s.dropoff ?: return
        val vehicle = s.vehicleId ?: return
        _state.update { it.copy(estimating = true, error = null) }
        viewModelScope.launch {
            // seatsTotal comes from the snapshot taken before launch, so a change made during the
            // request is not sent.
            trips.estimate(from.id, to.id, vehicle, s.seatsTotal).fold(
                onSuccess = { estimate ->
                    _state.update {
                        it.copy(
                            estimating = false,
                            estimate = estimate,
                            costSharePerSeat = estimate.costShare.recommendedPerSeat,
                            step = 3,
                        )
                    }
                },
                onFailure = { e ->
                    _state.update { it.copy(estimating = false, error = e.toAppError().message) }
                },
            )
        }
    }

    fun publish() {
        val s = _state.value
        val from = s.pickup ?: return
        val to = s.dropoff ?: return
        val vehicle = s.vehicleId ?: return
        _state.update { it.copy(publishing = true, error = null) }
        viewModelScope.launch {
            // Arguments are positional, so their order must match the CreateTripRequest
            // constructor; all values except the literal come from the snapshot s taken when
            // publish was called.
            trips.create(
                CreateTripRequest(
                    from.id,
                    to.id,
                    vehicle,
                    s.departureAtIso,
                    10,
                    s.seatsTotal,
                    s.costSharePerSeat,
                    s.autoApprove,
                ),
            ).fold(
                onSuccess = {
                    selection.clear()
                    _state.update { it.copy(publishing = false, published = true) }
                },
                onFailure = { e ->
                    _state.update { it.copy(publishing = false, error = e.toAppError().message) }
                },
            )
        }
    }
}
