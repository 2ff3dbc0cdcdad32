/*
 * Wraps each booking-related call on the ApiService in a suspend function that switches to
 * ioDispatcher and turns any thrown exception into a failed Result. Callers get back a Result
 * instead of handling exceptions from the network layer themselves.
 */
package ru.zaldadex.app.data.repo

import kotlinx.coroutines.withContext
import ru.zaldadex.app.data.remote.ApiService
import ru.zaldadex.app.data.remote.CancelBody
import ru.zaldadex.app.data.remote.CreateBookingRequest
import ru.zaldadex.app.data.remote.CreateBookingResponseDto
import ru.zaldadex.app.data.remote.CreateReviewRequest
import ru.zaldadex.app.data.remote.MyBookingDto

/**
 * The only state is the api reference, so the methods share nothing and can be called in any
 * order.
 */
class BookingsRepository(private val api: ApiService) {

    suspend fun create(body: CreateBookingRequest): Result<CreateBookingResponseDto> = withContext(ioDispatcher) {
        runCatching { api.createBooking(body) }
    }
    suspend fun my(): Result<List<MyBookingDto>> = withContext(ioDispatcher) {
        runCatching { api.myBookings() }
    }

    suspend fun approve(id: String): Result<Unit> = withContext(ioDispatcher) {
        // The trailing Unit discards whatever approveBooking returns, so success carries no
        // payload; the later action methods do the same.
        runCatching { api.approveBooking(id); Unit }
    }

    suspend fun reject(id: String, reason: String?): Result<Unit> = withContext(ioDispatcher) {
        // The reason is sent wrapped in CancelBody, the same body type that cancel uses.
        runCatching { api.rejectBooking(id, CancelBody(reason)); Unit }
    }

    suspend fun cancel(id: String, reason: String?): Result<Unit> = withContext(ioDispatcher) {
        runCatching { api.cancelBooking(id, CancelBody(reason)); Unit }
    }

    suspend fun boarded(id: String): Result<Unit> = withContext(ioDispatcher) {
        runCatching { api.markBoarded(id); Unit }
    }

    suspend fun noShow(id: String): Result<Unit> = withContext(ioDispatcher) {
        runCatching { api.markNoShow(id); Unit }
    }

    suspend fun share(id: String): Result<String> = withContext(ioDispatcher) {
        // Only the url field of the share response reaches the caller.
        runCatching { checkNotNull(api.shareBooking(id).url) }
    }

    suspend fun review(bookingId: String, rating: Int, text: String?): Result<Unit> = withContext(ioDispatcher) {
        // Rating and text are forwarded unchecked, so there is no range check on rating here.
        runCatching { api.createReview(bookingId, CreateReviewRequest(rating, text)); Unit }
    }
}
