/*
 * Wraps the view model's search call as a no-argument function value.
 */
package ru.zaldadex.app.ui.search

private class SearchAction(
    private val viewModel: SearchViewModel,
) : () -> Unit {
    override fun invoke() {
        viewModel.search()
    }
}
