/*
 * Stores each emitted search text in the UI state, then has the view model reapply its filters
 * once the new text is in place.
 */
package app.ui

import kotlinx.coroutines.flow.FlowCollector

internal class SearchTextCollector(
    private val viewModel: HistoryViewModel,
) : FlowCollector<String> {
    override suspend fun emit(value: String) {
        updateText(value)
    }

    private fun updateText(text: String) {
        viewModel.mutableUiState.value = viewModel.mutableUiState.value.copy(searchText = text)
        viewModel.reapplyFilters()
    }
}
