/*
 * Holds the vehicle form's fields, mostly as raw strings, plus saving, saved and error flags; the
 * derived properties parse consumption and decide whether the form can be submitted.
 */
package ru.zaldadex.app.ui.driver

data class VehicleFormState(
    val brand: String = "",
    val model: String = "",
    val color: String = "",
    val plate: String = "",
    val year: String = "",
    val seatsTotal: Int = 3,
    val consumption: String = "",     // л/100км как строка для bind'а
    val fuelType: String = "ai95",
    val stsNumber: String = "",
    val osagoNumber: String = "",
    val saving: Boolean = false,
    val saved: Boolean = false,
    val error: String? = null,
) {
    /**
     * A comma separator is accepted, so "7,5" yields 7.5; unparseable text gives null.
     */
    val consumptionValue: Double? get() = consumption.replace(',', '.').toDoubleOrNull()
    /**
     * Missing consumption counts as 0.0 and so fails the 3..25 range; year, seats, fuel and
     * document numbers are not checked.
     */
    val isValid: Boolean
        get() = brand.isNotBlank() &&
            model.isNotBlank() &&
            color.length >= 2 &&
            plate.length >= 5 &&
            (consumptionValue ?: 0.0) in 3.0..25.0 &&
            !saving
}
