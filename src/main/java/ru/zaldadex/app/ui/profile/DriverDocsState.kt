/*
 * Holds the driver-documents form fields and save status, and decides when the form may be
 * submitted.
 */
package ru.zaldadex.app.ui.profile

data class DriverDocsState(
    val licenseNumber: String = "",
    val issuedAt: String = "",
    val saving: Boolean = false,
    val saved: Boolean = false,
    val message: String? = null,
    val error: String? = null,
) {
    /**
     * True only for a 6 to 20 character number, an issue date with yyyy-MM-dd digit layout, and no
     * save running.
     */
    val isValid: Boolean
        get() = licenseNumber.length in 6..20 &&
            Regex("^\\d{4}-\\d{2}-\\d{2}$").matches(issuedAt) && !saving
}
