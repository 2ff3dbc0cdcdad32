/*
 * Forwards pickup and dropoff stop choices unchanged to the injected StopSelectionStore; the view
 * model keeps no state itself.
 */
package ru.zaldadex.app.ui.nav

import androidx.lifecycle.ViewModel
import ru.zaldadex.app.data.remote.StopDto
import ru.zaldadex.app.data.repo.StopSelectionStore

class StopSelectionViewModel(private val selection: StopSelectionStore) : ViewModel() {
    fun setPickup(stop: StopDto) = selection.setPickup(stop)
    fun setDropoff(stop: StopDto) = selection.setDropoff(stop)
}
