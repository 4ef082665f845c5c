/*
 * Turns each state of a delete request into UI state on the view model. While the request is idle
 * it marks an action as loading. Once the request ends, it either drops the deleted session from
 * the list given at construction or shows the error, and then asks the repository to reload
 * history.
 */
package app.ui

import ai.garvozo.feature.history.data.SummaryDto
import kotlinx.coroutines.flow.FlowCollector
import garvozo.composeapp.generated.resources.Res
import garvozo.composeapp.generated.resources.history_delete_success

internal class DeleteResultCollector(
    private val viewModel: HistoryViewModel,
    private val summaries: List<SummaryDto>,
    private val sessionId: String,
) : FlowCollector<Outcome<Unit>> {
    override suspend fun emit(value: Outcome<Unit>) {
        handleDeleteResult(value)
    }

    private suspend fun handleDeleteResult(result: Outcome<Unit>) {
        val state = viewModel.mutableUiState.value
        viewModel.mutableUiState.value = when (result) {
            is Outcome.Success -> state.copy(
                isActionLoading = false,
                summaries = Outcome.Success(summaries.filterNot { it.id == sessionId }),
                actionError = ErrorMessage.ResourceMessage(Res.string.history_delete_success),
            )

            is Outcome.Idle -> state.copy(
                isActionLoading = true,
            )

            is Outcome.Error -> state.copy(
                isActionLoading = false,
                actionError = result.message,
            )
        }
        // Reload once the deletion has finished, whether it succeeded or failed
        if (result !is Outcome.Idle) viewModel.repository.refreshHistory()
    }
}
