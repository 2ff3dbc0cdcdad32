/*
 * Shows the end-of-trip screen for riders and drivers, with a booking summary, a five-star rating,
 * review tags, a comment field and the submit and skip actions. It reads its state from a
 * ReviewViewModel with lifecycle awareness, and every user action goes to that model through
 * onRating, toggleTag, onText, submit or report. The screen then redraws from the state the model
 * publishes. It leaves through onDone, either straight from the skip button or after
 * state.submitted becomes true. A one- or two-star rating also shows a block that lets the user
 * send a report.
 */
package ru.zaldadex.app.ui.trip

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import ru.zaldadex.app.core.design.AppCard
import ru.zaldadex.app.core.design.Dimens
import ru.zaldadex.app.core.design.ErrorBanner
import ru.zaldadex.app.core.design.KeyValueRow
import ru.zaldadex.app.core.design.PrimaryButton
import ru.zaldadex.app.core.design.RouteLine
import ru.zaldadex.app.core.util.asDayTime
import ru.zaldadex.app.core.util.asMoney
import ru.zaldadex.app.core.util.seats
import ru.zaldadex.app.data.remote.MyBookingDto
import ru.zaldadex.app.di.appViewModel

/**
 * Chip labels shown for ratings of 4 or 5; a chip counts as selected when its exact string is in
 * state.tags, so changing a label stops any tag stored under the old text from showing as
 * selected.
 */
private val positiveTags = listOf("Пунктуальность", "Приятная беседа", "Аккуратное вождение", "Чисто в машине", "Всё как договаривались", "Помог с вещами")
/**
 * Chip labels shown for ratings from 1 to 3.
 */
private val negativeTags = listOf("Опоздание", "Изменил маршрут", "Просил больше денег", "Резкое вождение", "Курил в машине", "Неуважительно вёл себя")

/** Trip-completed screen with rating, review tags and comment; shown to rider and driver. */
@Composable
fun TripCompletedScreen(bookingId: String, isDriver: Boolean, onDone: () -> Unit,
                        vm: ReviewViewModel = appViewModel { _, app -> ReviewViewModel(app.bookings, app.safety) }) {
    val state by vm.state.collectAsStateWithLifecycle()
    // Keyed on bookingId, so load runs on first composition and again only if the id changes, not
    // on every recomposition.
    LaunchedEffect(bookingId) { vm.load(bookingId) }
    // Keyed on the submitted flag, so this runs again when the flag flips; onDone is called once
    // the view model reports success, not at the moment submit is tapped.
    LaunchedEffect(state.submitted) { if (state.submitted) onDone() }
    Scaffold { pad ->
        Column(
            Modifier.fillMaxSize().padding(pad).verticalScroll(rememberScrollState()).padding(Dimens.gutter),
            verticalArrangement = Arrangement.spacedBy(Dimens.gap),
        ) {
            Spacer(Modifier.height(Dimens.gutter))
            Box(Modifier.size(64.dp).clip(CircleShape).background(MaterialTheme.colorScheme.secondaryContainer).align(Alignment.CenterHorizontally), contentAlignment = Alignment.Center) {
                Text("✓", style = MaterialTheme.typography.headlineMedium)
            }
            Text("Поездка завершена", style = MaterialTheme.typography.headlineMedium, modifier = Modifier.fillMaxWidth(), textAlign = TextAlign.Center)
            // The summary card appears only once booking is non-null, so it is missing while
            // loading and whenever no booking has been loaded.
            state.booking?.let { AppCard { BookingSummary(it) } }

            // Review & report.
            Text(if (isDriver) "Оцените попутчика" else "Оцените поездку", style = MaterialTheme.typography.titleLarge)
            StarRow(state.rating, vm::onRating)
            // A rating of 0 means no star has been picked yet, so the tag chips stay hidden until
            // the first tap.
            if (state.rating > 0) {
                // The threshold splits the lists: a rating of 3 gets the negative tags, and a
                // rating of 4 gets the positive ones.
                val tags = if (state.rating >= 4) positiveTags else negativeTags
                Text(if (state.rating >= 4) "Что было хорошо" else "Что пошло не так", style = MaterialTheme.typography.labelMedium, color = MaterialTheme.colorScheme.onSurfaceVariant)
                Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
                    // chunked(2) turns each six-label list into three rows of two chips; a list of
                    // odd length would leave one chip alone in the last row.
                    tags.chunked(2).forEach { row ->
                        Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                            row.forEach { t -> FilterChip(selected = t in state.tags, onClick = { vm.toggleTag(t) }, label = { TagLabel(t) }) }
                        }
                    }
                }
            }
            OutlinedTextField(value = state.text, onValueChange = vm::onText, modifier = Modifier.fillMaxWidth(),
                label = { Text("Комментарий") }, maxLines = 5, minLines = 2,
                shape = RoundedCornerShape(Dimens.radiusControl))
            // The report hint appears only for 1 or 2 stars, so a 3-star rating shows negative
            // tags but no report action.
            if (state.rating in 1..2) {
                Surface(modifier = Modifier.fillMaxWidth(), shape = RoundedCornerShape(Dimens.radiusControl), color = MaterialTheme.colorScheme.errorContainer) {
                    RatingHint(vm)
                }
            }
            state.error?.let { ErrorBanner(it) }
            if (state.reported) Text("Жалоба отправлена, поддержка разберётся.", color = MaterialTheme.colorScheme.primary, style = MaterialTheme.typography.bodyMedium)
            // Submit stays disabled until a star is chosen, and the button shows loading while the
            // view model is submitting.
            PrimaryButton("Отправить отзыв", onClick = vm::submit, modifier = Modifier.fillMaxWidth(), enabled = state.rating > 0, loading = state.submitting)
            // Skip calls onDone directly and never sends a review.
            TextButton(onClick = onDone, modifier = Modifier.fillMaxWidth()) { Text("Пропустить") }
            Spacer(Modifier.height(Dimens.gutter))
        }
    }
}

@Composable
private fun StarRow(rating: Int, onRate: (Int) -> Unit) {
    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.Center, verticalAlignment = Alignment.Top) {
        // Each star passes its own index, so tapping the third star sets the rating to 3 and fills
        // stars 1 to 3.
        for (i in 1..5) Text(
            if (i <= rating) "★" else "☆", style = MaterialTheme.typography.displaySmall,
            color = if (i <= rating) MaterialTheme.colorScheme.tertiary else MaterialTheme.colorScheme.outlineVariant,
            modifier = Modifier.padding(horizontal = 6.dp).clickable { onRate(i) },
        )
    }
}

@Composable
private fun BookingSummary(b: MyBookingDto) {
    Text(asDayTime(b.departureAt), style = MaterialTheme.typography.titleMedium)
    RouteLine(b.pickup, b.dropoff, compact = true)
    // Falls back to the label text when the driver has no first name.
    KeyValueRow("Водитель", b.driver.firstName ?: "Водитель")
    // Null parts are dropped before joining, so a missing plate gives "brand · model"; if all
    // three are null the string is empty and a dash is shown.
    KeyValueRow("Автомобиль", listOfNotNull(b.vehicle.brand, b.vehicle.model, b.vehicle.plate).joinToString(" · ").ifEmpty { "—" })
    KeyValueRow("Места", seats(b.seats))
    KeyValueRow("Итого", asMoney(b.total), emphasize = true)
}

@Composable
private fun TagLabel(tag: String) {
    Text(tag, style = MaterialTheme.typography.labelMedium)
}

/** Hint for a 1–2 star rating with the action that reports the driver; disabled once sent. */
@Composable
private fun RatingHint(vm: ReviewViewModel) {
    // Collects the same state flow itself, so the button follows the reported flag without the
    // parent passing state down.
    val state by vm.state.collectAsStateWithLifecycle()
    Column(Modifier.padding(Dimens.gutter), verticalArrangement = Arrangement.spacedBy(Dimens.gapSmall)) {
        Text("Если в поездке было небезопасно или водитель нарушил правила, сообщите нам.",
            color = MaterialTheme.colorScheme.onErrorContainer, style = MaterialTheme.typography.bodyMedium)
        // Once reported is true the button is disabled and its text changes, so a second report
        // cannot be sent from here.
        TextButton(onClick = vm::report, enabled = !state.reported) {
            Text(if (state.reported) "Жалоба отправлена" else "Пожаловаться на водителя")
        }
    }
}
