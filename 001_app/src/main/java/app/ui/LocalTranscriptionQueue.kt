package app.ui

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * The History screen's handle on the local transcription jobs in [RecordingJobStore]: watch them,
 * queue a session's recording again, or drop a session's job.
 */
class LocalTranscriptionQueue(
    private val jobStore: RecordingJobStore,
    private val settings: SettingsStore,
    private val scope: CoroutineScope = createScope("local-transcription-queue", Dispatchers.IO),
) {
    fun observeTranscripts(): StateFlow<List<ProcessingJob>> = jobStore.jobs

    /** Queues the session's recording again; a session that failed locally is retried local-only. */
    fun enqueue(sessionId: String?, generateSummary: Boolean, fromError: Boolean = false) {
        // A null session id queues nothing.
        if (sessionId == null) return
        // The model is read when the coroutine runs, so the selection current at that moment is
        // used, not the one at the call.
        scope.launch {
            retrySession(jobStore, sessionId, fromError, generateSummary, settings.selectedWhisperModel.first())
        }
    }

    fun cancel(sessionId: String) {
        // Added before the update so that normalize, run inside it, sees the removed id.
        jobStore.removedSessions += sessionId
        jobStore.jobs.update { jobStore.normalize(it) }
    }
}
