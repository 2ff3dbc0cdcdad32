/*
 * Immutable snapshot of the admin user search screen: query, loading flag, results, error, acting
 * row and open card.
 */
package ru.zaldadex.app.ui.admin

import ru.zaldadex.app.data.remote.AdminUserDto

/**
 * Every field has a default, so an empty constructor call gives a blank, idle search.
 */
data class AdminUsersState(
    val query: String = "",
    val loading: Boolean = false,
    val results: List<AdminUserDto> = emptyList(),
    val error: String? = null,
    val actingOn: String? = null,
    /** The user whose card is open (AdminUsersViewModel.showDetail). */
    val detail: AdminUserDto? = null,
)
