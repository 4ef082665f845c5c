/*
 * Ignores every result except errors. On an error, it puts back the summaries list captured at
 * construction, filtered through the view model, shows the error message, and clears the pending
 * action.
 */
package app.ui

import ai.garvozo.feature.history.data.SummaryDto
import kotlinx.coroutines.flow.FlowCollector

internal class SummaryResultCollector(
    private val viewModel: HistoryViewModel,
    private val summaries: List<SummaryDto>,
) : FlowCollector<Outcome<Unit>> {
    override suspend fun emit(value: Outcome<Unit>) {
        handleSummaryResult(value)
    }

    private fun handleSummaryResult(result: Outcome<Unit>) {
        if (result !is Outcome.Error) return
        viewModel.mutableUiState.value = viewModel.mutableUiState.value.copy(
            summaries = Outcome.Success(viewModel.filterSessionsFor(summaries = summaries)),
            actionError = result.message,
            pendingAction = null
        )
    }
}
