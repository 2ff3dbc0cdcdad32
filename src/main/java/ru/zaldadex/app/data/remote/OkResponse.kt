/*
 * Serializable response with a single ok flag, which is true when absent.
 */
package ru.zaldadex.app.data.remote

import kotlinx.serialization.Serializable

@Serializable data class OkResponse(val ok: Boolean = true)
