/*
 * Snapshot of the profile-edit form: name, email and phone fields, plus saving, saved and error
 * status.
 */
package ru.zaldadex.app.ui.profile

data class EditProfileState(
    val firstName: String = "",
    val lastName: String = "",
    val email: String = "",
    val phone: String = "",
    val saving: Boolean = false,
    val saved: Boolean = false,
    val error: String? = null,
)
