/*
 * Turns a session's recorded audio into a pending job in the shared job list of a
 * RecordingJobStore. Only existing, non-empty files are kept, and their permissions are
 * restricted. A session that already has an in-flight job is left alone; otherwise any older job
 * for that session is replaced. Exceptions are logged and swallowed, so callers get no failure
 * signal.
 */
package app.ui

import java.io.File
import kotlinx.coroutines.flow.update

internal object EnqueueSessionCoroutine {
    /**
     * Centralized job enqueuing: queues the session's non-empty audio files as a pending job,
     * replacing any earlier job for the same session.
     */
    suspend fun enqueueSession(
        store: RecordingJobStore,
        sessionId: String,
        file: File,
        generateSummary: Boolean,
        localModelId: String,
        extraFiles: List<File> = emptyList(),
        language: String? = null,
        diarizationEnabled: Boolean = true,
        keepSystemAudio: Boolean = false,
        systemUploadAtEnd: Boolean = false,
        preferLocalOnly: Boolean = false,
    ) {
        try {
        val allFiles = listOf(file) + extraFiles
        val verifiedFiles = allFiles.filter { it.exists() && it.length() > 0 }
        verifiedFiles.forEach { AppDirs.restrictPermissions(it) }
        val files = verifiedFiles.map { it.name }
        println("[Queue] Enqueued session $sessionId, files=$files model=$localModelId appendOnly=$preferLocalOnly")

        // Duplicate guard: if this session is already queued/processing, ignore the second enqueue.
        val alreadyInFlight = store.jobs.value.any {
            it.sessionId == sessionId && it.status in RecordingJobStore.inFlightStatuses
        }
        if (alreadyInFlight) {
            println("[Queue] Ignoring duplicate enqueue for session $sessionId (already in flight)")
            return
        }

        // If no file passed the existence and size check, first() throws NoSuchElementException.
        // The catch block logs it, so nothing is queued.
        val job = ProcessingJob(
            sessionId = sessionId,
            audioFile = verifiedFiles.first(),
            audioFiles = verifiedFiles,
            status = JobStatus.PENDING,
            wantSummary = generateSummary,
            modelId = localModelId,
            summaryLanguage = language,
            localOnly = preferLocalOnly,
            systemUploadAtEnd = systemUploadAtEnd,
        )

        store.removedSessions.remove(sessionId)
        // The update runs atomically on the flow. It drops the remaining non-in-flight jobs for
        // this session, normalizes the others, then appends the new job last.
        store.jobs.update { current ->
            store.normalize(current.filter { it.sessionId != sessionId }) + job
        }
        } catch (e: Exception) {
            println("[Queue] Failed to enqueue session $sessionId: ${e.message}")
        }
    }
}
