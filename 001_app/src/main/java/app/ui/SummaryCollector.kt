/*
 * Each Outcome for one summary, whether idle, success or error, replaces summaryDetail in the UI
 * state as is and leaves the other fields alone.
 */
package app.ui

import ai.garvozo.feature.history.data.SummaryDto
import kotlinx.coroutines.flow.FlowCollector

internal class SummaryCollector(
    private val viewModel: HistoryViewModel,
) : FlowCollector<Outcome<SummaryDto>> {
    override suspend fun emit(value: Outcome<SummaryDto>) {
        updateSummary(value)
    }

    private fun updateSummary(result: Outcome<SummaryDto>) {
        viewModel.mutableUiState.value =
            viewModel.mutableUiState.value.copy(summaryDetail = result)
    }
}
