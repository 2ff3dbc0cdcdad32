/*
 * Retrofit suspend call that posts a RefreshRequest to auth/refresh, returning TokensResponse.
 */
package ru.zaldadex.app.data.remote

import retrofit2.http.Body
import retrofit2.http.POST

interface RefreshApi {
    @POST("auth/refresh")
    suspend fun refresh(@Body body: RefreshRequest): TokensResponse
}
