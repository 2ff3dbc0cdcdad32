/*
 * Holds the vehicle form in one StateFlow that the per-field handlers update and the UI reads
 * through the read-only state. save snapshots the current state and marks it as saving. It then
 * calls becomeDriver and addVehicle in viewModelScope, stopping at the first failure. Either
 * outcome clears saving: success sets saved, and failure stores the converted error message.
 */
package ru.zaldadex.app.ui.driver

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import ru.zaldadex.app.data.remote.AddVehicleRequest
import ru.zaldadex.app.data.remote.toAppError
import ru.zaldadex.app.data.repo.ProfileRepository

class VehicleFormViewModel(
    private val profile: ProfileRepository,
) : ViewModel() {

    private val _state = MutableStateFlow(VehicleFormState())
    val state: StateFlow<VehicleFormState> = _state.asStateFlow()

    fun onBrand(v: String) = _state.update { it.copy(brand = v, error = null) }
    fun onModel(v: String) = _state.update { it.copy(model = v, error = null) }
    fun onColor(v: String) = _state.update { it.copy(color = v, error = null) }
    fun onPlate(v: String) = _state.update { it.copy(plate = v.uppercase(), error = null) }
    /**
     * Keeps at most four digits, so "20a23x1" becomes "2023"; unlike the text handlers above, it
     * leaves error unchanged.
     */
    fun onYear(v: String) = _state.update { it.copy(year = v.filter { c -> c.isDigit() }.take(4)) }
    fun onSeats(n: Int) = _state.update { it.copy(seatsTotal = n) }
    fun onFuelType(v: String) = _state.update { it.copy(fuelType = v) }
    fun onSts(v: String) = _state.update { it.copy(stsNumber = v) }
    fun onOsago(v: String) = _state.update { it.copy(osagoNumber = v) }
    /**
     * Keeps digits, dots and commas up to four characters, so "7,5l" becomes "7,5".
     */
    fun onConsumption(v: String) =
        _state.update { it.copy(consumption = v.filter { c -> c.isDigit() || c == '.' || c == ',' }.take(4)) }

    fun save() {
        val s = _state.value
        // When consumptionValue is null, nothing is sent and the state is not changed.
        val consumption = s.consumptionValue ?: return
        _state.update { it.copy(saving = true, error = null) }
        viewModelScope.launch {
            // Сначала гарантируем driver-роль
            profile.becomeDriver().onFailure { t ->
                _state.update { it.copy(saving = false, error = t.toAppError().message) }
                // Leaves the coroutine so that addVehicle is never called after becomeDriver
                // fails.
                return@launch
            }
            // Built from the snapshot s taken before launch, so edits made during saving are not
            // sent; blank STS and OSAGO numbers become null.
            profile.addVehicle(
                AddVehicleRequest(
                    brand = s.brand.trim(),
                    model = s.model.trim(),
                    color = s.color.trim(),
                    plate = s.plate.trim(),
                    year = s.year.toIntOrNull(),
                    seatsTotal = s.seatsTotal,
                    consumptionL100km = consumption,
                    fuelType = s.fuelType,
                    stsNumber = s.stsNumber.takeIf { it.isNotBlank() },
                    osagoNumber = s.osagoNumber.takeIf { it.isNotBlank() },
                )
            ).onSuccess {
                _state.update { it.copy(saving = false, saved = true) }
            }.onFailure { t ->
                _state.update { it.copy(saving = false, error = t.toAppError().message) }
            }
        }
    }
}
