package ru.zaldadex.app.data.repo

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/** Хранит роль текущей сессии. Локально — предикат canModerate. */
class AdminSessionStore {
    /**
     * Starts as null, so canModerate is false until update is called.
     */
    private val _role = MutableStateFlow<String?>(null)
    val role: StateFlow<String?> = _role.asStateFlow()

    /** Роль позволяет модерировать (moderator или owner) */
    val canModerate: Boolean get() = _role.value in setOf("moderator", "owner")

    /**
     * Passing null clears the role; any role other than moderator or owner also makes canModerate
     * false.
     */
    fun update(role: String?) { _role.value = role }
}
