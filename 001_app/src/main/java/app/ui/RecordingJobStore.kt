package app.ui

import ai.garvozo.feature.history.data.HistoryRepository
import java.util.Collections
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update

/**
 * The local transcription jobs: EnqueueSessionCoroutine adds them, LocalTranscriptionWorker runs
 * them, the history and the window's close prompt read them.
 */
class RecordingJobStore(val historyRepository: HistoryRepository) {
    val jobs = MutableStateFlow<List<ProcessingJob>>(emptyList())

    /** Sessions the user removed while their job was queued; a new enqueue clears the mark. */
    val removedSessions: MutableSet<String> = Collections.synchronizedSet(mutableSetOf())

    /** Drops the jobs of removed sessions and keeps the queue in enqueue order. */
    fun normalize(jobs: List<ProcessingJob>): List<ProcessingJob> =
        jobs.filter { it.sessionId !in removedSessions }.sortedWith(ByTimestampComparator())

    fun markFailed(sessionId: String, error: String) {
        jobs.update { list -> list.map { if (it.sessionId == sessionId) it.copy(status = JobStatus.FAILED, error = error) else it } }
    }

    companion object {
        val inFlightStatuses = setOf(JobStatus.PENDING, JobStatus.TRANSCRIBING, JobStatus.DIARIZING, JobStatus.UPLOADING)
    }
}
