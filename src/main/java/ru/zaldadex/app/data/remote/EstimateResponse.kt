/*
 * Carries an estimate's route, cost share, breakdown and notice; decoding requires all four
 * fields.
 */
package ru.zaldadex.app.data.remote

import kotlinx.serialization.Serializable

@Serializable
data class EstimateResponse(
    val route: EstimateRoute,
    val costShare: CostShareDto,
    val breakdown: CostBreakdownDto,
    val notice: String,
)
