/*
 * Wraps the view model's submitRequest call as a no-argument function value.
 */
package ru.zaldadex.app.ui.search

private class SubmitRequestAction(
    private val viewModel: SearchViewModel,
) : () -> Unit {
    override fun invoke() {
        viewModel.submitRequest()
    }
}
