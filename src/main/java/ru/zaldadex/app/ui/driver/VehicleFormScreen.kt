/*
 * Renders a scrollable vehicle form for the driver. Every field reads from the state collected
 * from VehicleFormViewModel and reports edits back through that model's on* handlers, so the
 * screen holds no form data of its own. Seat count and fuel type are picked with chips rather than
 * typed. The save button follows the state's validity and saving flags, and a true saved flag
 * hands control back to the caller through onSaved.
 */
package ru.zaldadex.app.ui.driver

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import ru.zaldadex.app.core.design.Dimens
import ru.zaldadex.app.core.design.ErrorBanner
import ru.zaldadex.app.core.design.PrimaryButton
import ru.zaldadex.app.core.design.SecondaryButton
import ru.zaldadex.app.di.appViewModel

/**
 * Форма автомобиля водителя.
 */
@Composable
fun VehicleFormScreen(
    onSaved: () -> Unit,
    onBack: () -> Unit,
    vm: VehicleFormViewModel = appViewModel { _, app -> VehicleFormViewModel(app.profile) },
) {
    // Collection follows the lifecycle, so state updates are not collected while the screen is
    // below the started state.
    val state by vm.state.collectAsStateWithLifecycle()
    // The effect is keyed on the saved flag, so it restarts only when that flag changes. onSaved
    // therefore fires once when saved turns true, not on every later recomposition.
    LaunchedEffect(state.saved) { if (state.saved) onSaved() }

    // Scaffold insets are applied before scrolling and the gutter is applied inside the scrolled
    // content. imePadding keeps the lower fields clear of the on-screen keyboard.
    Scaffold { padding ->
        Column(
            Modifier.fillMaxSize().padding(padding).verticalScroll(rememberScrollState()).imePadding()
                .padding(Dimens.gutter),
            verticalArrangement = Arrangement.spacedBy(Dimens.gap),
        ) {
            Text("Автомобиль", style = MaterialTheme.typography.headlineMedium)
            Field("Марка", state.brand, vm::onBrand)
            Field("Модель", state.model, vm::onModel)
            Field("Цвет", state.color, vm::onColor)
            Field("Госномер", state.plate, vm::onPlate)
            // The year stays a String in state. The number keyboard is only a hint, and this
            // screen does not filter what is typed.
            Field("Год выпуска", state.year, vm::onYear, KeyboardType.Number)

            // Число мест для пассажиров: от 1 до 4.
            Text("Мест для пассажиров", style = MaterialTheme.typography.labelMedium)
            // A chip is selected only when seatsTotal equals its number. If seatsTotal is outside
            // 1 to 4, no chip is shown as selected.
            Row(
                horizontalArrangement = Arrangement.spacedBy(Dimens.gapSmall),
                verticalAlignment = Alignment.Top,
            ) {
                (1..4).forEach { n -> FilterChip(selected = state.seatsTotal == n, onClick = { vm.onSeats(n) }, label = { Text("$n") }) }
            }

            Field("Расход топлива, л/100 км", state.consumption, vm::onConsumption, KeyboardType.Decimal)

            Surface(Modifier.fillMaxWidth(), shape = RoundedCornerShape(Dimens.radiusControl),
                color = MaterialTheme.colorScheme.secondaryContainer) {}
            Text("Топливо", style = MaterialTheme.typography.labelMedium)
            Row(
                horizontalArrangement = Arrangement.spacedBy(Dimens.gapSmall),
                verticalAlignment = Alignment.Top,
            ) {
                // The code string goes to the state and only the label is shown. For example,
                // tapping ДТ calls onFuelType("diesel"), and a fuelType not in this list leaves
                // every chip unselected.
                listOf("ai92" to "АИ-92", "ai95" to "АИ-95", "diesel" to "ДТ", "gas" to "Газ").forEach { (code, label) ->
                    FilterChip(selected = state.fuelType == code, onClick = { vm.onFuelType(code) }, label = { Text(label) })
                }
            }

            Field("Номер СТС", state.stsNumber, vm::onSts)
            Field("Номер полиса ОСАГО", state.osagoNumber, vm::onOsago)

            Text(
                "Фотографии автомобиля, водительского удостоверения и СТС загружаются после " +
                    "сохранения. Проверка занимает до одного рабочего дня.",
                color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall,
            )

            // When error is null, no banner is drawn.
            state.error?.let { ErrorBanner(it) }

            // The button is enabled only when state.isValid is true, and it shows loading while
            // state.saving is set.
            PrimaryButton(
                text = "Сохранить",
                onClick = vm::save,
                modifier = Modifier.fillMaxWidth(),
                enabled = state.isValid, loading = state.saving,
            )
            SecondaryButton("Назад", onBack, Modifier.fillMaxWidth())
            Spacer(Modifier.height(Dimens.gutter))
        }
    }
}

/**
 * The field is fully controlled: its text is always state's value, so a keystroke appears only
 * once the view model writes it back into state.
 */
@Composable
private fun Field(label: String, value: String, onChange: (String) -> Unit, keyboard: KeyboardType = KeyboardType.Text) {
    OutlinedTextField(
        value = value, onValueChange = onChange, modifier = Modifier.fillMaxWidth(),
        label = { Text(label) }, keyboardOptions = KeyboardOptions(keyboardType = keyboard), singleLine = true,
        shape = RoundedCornerShape(Dimens.radiusControl),
    )
}
