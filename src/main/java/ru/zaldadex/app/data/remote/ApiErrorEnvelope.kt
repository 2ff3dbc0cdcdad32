package ru.zaldadex.app.data.remote

import kotlinx.serialization.Serializable

/** Обёртка ошибки: `{"error": {...}}`. */
@Serializable
data class ApiErrorEnvelope(val error: ApiErrorBody)
