/*
 * Writes each keyword-match outcome emitted by a flow into the view model's UI state, replacing
 * only the keywordMatches field and keeping the rest.
 */
package app.ui

import ai.garvozo.feature.history.data.HistoryRepository
import kotlinx.coroutines.flow.FlowCollector

internal class KeywordMatchCollector(private val viewModel: HistoryViewModel) : FlowCollector<Outcome<List<HistoryRepository.KeywordMatchDto>>> {
    override suspend fun emit(value: Outcome<List<HistoryRepository.KeywordMatchDto>>) {
        viewModel.mutableUiState.value = viewModel.mutableUiState.value.copy(keywordMatches = value)
    }
}
