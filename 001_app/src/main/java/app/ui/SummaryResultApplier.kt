/*
 * Writes a combined summary list and its cloud error kind into the UI state together, so a null
 * kind clears any earlier cloud error. It then starts a refresh when checkInFlight returns true
 * and the repository is not busy.
 */
package app.ui

import ai.garvozo.feature.history.data.SummaryDto
import kotlin.Pair
import kotlinx.coroutines.flow.FlowCollector

internal class SummaryResultApplier(
    private val viewModel: HistoryViewModel,
) : FlowCollector<Pair<Outcome<List<SummaryDto>>, ErrorKind?>> {
    override suspend fun emit(value: Pair<Outcome<List<SummaryDto>>, ErrorKind?>) {
        applyResult(value)
    }

    private fun applyResult(result: Pair<Outcome<List<SummaryDto>>, ErrorKind?>) {
        viewModel.mutableUiState.value = viewModel.mutableUiState.value.copy(
            summaries = result.first,
            cloudError = result.second
        )
        if (viewModel.checkInFlight() && !viewModel.repository.isBusy()) {
            viewModel.runRefresh()
        }
    }
}
