/*
 * Stores each emitted partial-summary outcome in the view model's UI state, changing only
 * partialSummaries and keeping the other fields.
 */
package app.ui

import ai.garvozo.feature.history.data.PartialSummaryDto
import kotlinx.coroutines.flow.FlowCollector

internal class PartialSummaryCollector(private val viewModel: HistoryViewModel) : FlowCollector<Outcome<List<PartialSummaryDto>>> {
    override suspend fun emit(value: Outcome<List<PartialSummaryDto>>) {
        viewModel.mutableUiState.value = viewModel.mutableUiState.value.copy(partialSummaries = value)
    }
}
