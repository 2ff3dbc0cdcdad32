package ru.zaldadex.app.ui.auth

/**
 * Immutable snapshot of the auth screen; the validation properties below are recomputed from the
 * fields on every read.
 */
data class AuthState(
    val firstName: String = "",
    val phone: String = "",
    val password: String = "",
    val email: String = "",
    val forgotOpen: Boolean = false,
    val forgotEmail: String = "",
    val forgotSent: Boolean = false,
    val consent: Boolean = false,
    val loading: Boolean = false,
    val error: String? = null,
    val authorized: Boolean = false,
    val isNewUser: Boolean = false,
    val serverSettingsOpen: Boolean = false,
    val externalServer: String = "",
    val internalServer: String = "",
) {
    /**
     * Counts digits only, so "+7 (900) 123-45-67" has 11 digits and passes, while 9 digits fails.
     */
    private val phoneLooksValid: Boolean
        get() = phone.filter(Char::isDigit).length >= 10

    val passwordProblem: String?
        get() = when {
            // An empty password yields no message, so no hint shows before typing.
            password.isEmpty() -> null
            // The length check runs first, so "1234" reports the length rule, not the digits-only
            // rule.
            password.length < 8 -> "Не короче 8 символов"
            password.all(Char::isDigit) -> "Не только из цифр"
            else -> null
        }

    /**
     * Login needs only a non-empty password, not the passwordProblem rules.
     */
    val canLogin: Boolean
        get() = phoneLooksValid && password.isNotEmpty() && !loading

    val canRegister: Boolean
        get() = phoneLooksValid && passwordProblem == null && consent && !loading

    val phonePretty: String
        get() = formatPhone(phone)
}

/** "+79001234567" → "+7 (900) 123-45-67"; other lengths are returned as typed. */
fun formatPhone(phone: String): String {
    // Separators are dropped, so "8 900 123 45 67" gives d = "89001234567" and "+8 (900)
    // 123-45-67".
    val d = phone.filter(Char::isDigit)
    // Any digit count other than 11, including zero, returns the input unchanged.
    if (d.length != 11) return phone
    return "+${d[0]} (${d.substring(1, 4)}) ${d.substring(4, 7)}-${d.substring(7, 9)}-${d.substring(9)}"
}
