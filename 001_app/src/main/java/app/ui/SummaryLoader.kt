/*
 * Collects the repository's summary flow for one session with a SummaryCollector built on the same
 * view model.
 */
package app.ui

import kotlinx.coroutines.CoroutineScope

internal class SummaryLoader(private val viewModel: HistoryViewModel, private val sessionId: String) {
    suspend fun runInScope(scope: CoroutineScope) {
        viewModel.repository.fetchSummary(sessionId).collect(SummaryCollector(viewModel))
    }
}
