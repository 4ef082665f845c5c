/*
 * Collects the repository's keyword matches for one session through KeywordMatchCollector,
 * suspending until that flow ends.
 */
package app.ui

import kotlinx.coroutines.CoroutineScope

internal class KeywordMatchLoader(private val viewModel: HistoryViewModel, private val sessionId: String) {
    suspend fun runInScope(scope: CoroutineScope) {
        viewModel.repository.findKeywordMatches(sessionId).collect(KeywordMatchCollector(viewModel))
    }
}
