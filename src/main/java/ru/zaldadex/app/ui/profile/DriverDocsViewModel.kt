/*
 * Drives a driver-documents form through a StateFlow. Each input handler cleans its field and
 * clears any earlier error. Submit sends the current values through ProfileRepository, then stores
 * either the reply message or a mapped error.
 */
package ru.zaldadex.app.ui.profile

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import ru.zaldadex.app.data.remote.SubmitDocsRequest
import ru.zaldadex.app.data.remote.toAppError
import ru.zaldadex.app.data.repo.ProfileRepository

/** Submits the driver's license for verification. The issuedAt date is sent as an ISO timestamp
 *  with a fixed midnight time; the scan URL is a placeholder value. */
class DriverDocsViewModel(private val profile: ProfileRepository) : ViewModel() {

    private val _state = MutableStateFlow(DriverDocsState())
    val state: StateFlow<DriverDocsState> = _state.asStateFlow()

    /**
     * Keeps only letters and digits and caps the result at 20, so "AB 12-34" becomes "AB1234".
     */
    fun onLicenseNumber(v: String) = _state.update {
        it.copy(licenseNumber = v.filter(Char::isLetterOrDigit).take(20), error = null)
    }

    /**
     * Drops everything but digits and dashes and caps the result at 10, the length of a yyyy-MM-dd
     * date.
     */
    fun onIssuedAt(v: String) = _state.update {
        it.copy(issuedAt = v.filter { c -> c.isDigit() || c == '-' }.take(10), error = null)
    }

    fun submit() {
        // The request is built from this copy, taken before saving is set, so edits made while the
        // call runs are not sent.
        val s = _state.value
        _state.update { it.copy(saving = true, error = null) }
        viewModelScope.launch {
            profile.submitDocs(
                SubmitDocsRequest(licenseNumber = s.licenseNumber, licenseIssuedAt = s.issuedAt + "T00:00:00.000Z", scanUrl = "pending://manual-review")
            ).fold(
                onSuccess = { r -> _state.update { it.copy(saving = false, saved = true, message = r.message) } },
                onFailure = { e -> _state.update { it.copy(saving = false, error = e.toAppError().message) } },
            )
        }
    }
}
