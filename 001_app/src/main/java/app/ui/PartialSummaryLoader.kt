/*
 * Collects the repository's timeline for one session into PartialSummaryCollector, suspending
 * until that flow ends.
 */
package app.ui

import kotlinx.coroutines.CoroutineScope

internal class PartialSummaryLoader(private val viewModel: HistoryViewModel, private val sessionId: String) {
    suspend fun runInScope(scope: CoroutineScope) {
        viewModel.repository.observeTimeline(sessionId).collect(PartialSummaryCollector(viewModel))
    }
}
