/*
 * Collects the repository's transcript for one session into TranscriptSegmentCollector, suspending
 * until that flow ends.
 */
package app.ui

import kotlinx.coroutines.CoroutineScope

internal class TranscriptSegmentLoader(private val viewModel: HistoryViewModel, private val sessionId: String) {
    suspend fun runInScope(scope: CoroutineScope) {
        viewModel.repository.observeTranscript(sessionId).collect(TranscriptSegmentCollector(viewModel))
    }
}
