/*
 * Turns pending jobs in the shared RecordingJobStore list into stored transcripts, one job at a
 * time. Each job's status and progress are written back into that same list, and each change to
 * the list is what makes the worker look for the next pending job. A job ends as COMPLETED, after
 * its segments are saved and a sync of the session is requested, or as FAILED with the error
 * message.
 */
package app.ui

import ai.garvozo.TranscriptSegmentDto
import ai.garvozo.feature.record.service.BinaryProvisioner
import ai.garvozo.feature.record.service.WhisperRustService
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * Runs the queued local jobs one at a time: each audio file through the engine's `transcribe`,
 * the segments into the local store, then the session is handed to the sync.
 */
class LocalTranscriptionWorker(
    private val jobStore: RecordingJobStore,
    private val transcripts: TranscriptRepository,
    private val sync: SessionSyncManager,
    private val scope: CoroutineScope = createScope("local-transcription", Dispatchers.IO),
) {
    init {
        // The collector suspends inside process, so the StateFlow keeps only the latest list while
        // a job runs, and at most one job is processed at a time.
        scope.launch {
            jobStore.jobs.collect { jobs -> jobs.firstOrNull { it.status == JobStatus.PENDING }?.let { process(it) } }
        }
    }

    /**
     * Only the job with a matching sessionId is replaced; the other jobs stay as they were.
     */
    private fun update(sessionId: String, change: (ProcessingJob) -> ProcessingJob) =
        jobStore.jobs.update { list -> list.map { if (it.sessionId == sessionId) change(it) else it } }

    private suspend fun process(job: ProcessingJob) {
        // Setting TRANSCRIBING first keeps the collector from picking this job again as PENDING.
        update(job.sessionId) { it.copy(status = JobStatus.TRANSCRIBING, progress = 0) }
        try {
            // Puts the engine binary into the bin directory when the preflight has not.
            with(BinaryProvisioner) { scope.invoke(extract = WhisperRustService::extractResource) }
            val model = job.modelId?.let { ModelSize.findByKey(it) } ?: ModelSize.Base
            var durationMs = 0L
            var language: String? = null
            // Progress is spread over the files, so with 2 files and the second at 50 the job
            // shows (1*100+50)/2 = 75.
            val segments = job.audioFiles.flatMapIndexed { index, file ->
                val result = WhisperRustService.transcribeFile(file, model) { progress, _ ->
                    update(job.sessionId) { it.copy(progress = (index * 100 + progress) / job.audioFiles.size) }
                }
                if (!result.success) throw IllegalStateException(result.error ?: "Transcription failed")
                // The longest file's duration is kept, not the sum, and the first detected
                // language wins.
                durationMs = maxOf(durationMs, result.audioDurationMs)
                language = language ?: result.detectedLanguage
                result.segments.map { TranscriptSegmentDto(it.speaker_id, it.text, it.start_ms, it.end_ms) }
            }.sortedBy { it.startTimeMs }
            // A pending record is created only when none exists, so a retried session keeps the
            // one it already has.
            if (transcripts.getPending(job.sessionId) == null) {
                transcripts.createPending(
                    id = job.sessionId, createdAtMs = job.enqueuedAt, callEndedAtMs = job.enqueuedAt + durationMs,
                    durationMs = durationMs, audioSource = "MIC", language = job.summaryLanguage,
                    wantSummaryOnSync = job.wantSummary,
                )
            }
            transcripts.saveTranscriptSegments(job.sessionId, segments, language ?: job.summaryLanguage.orEmpty())
            update(job.sessionId) { it.copy(status = JobStatus.COMPLETED, progress = 100) }
            sync.syncSession(job.sessionId)
        } catch (e: Exception) {
            println("[Queue] Local transcription of ${job.sessionId} failed: ${e.message}")
            update(job.sessionId) { it.copy(status = JobStatus.FAILED, error = e.message) }
        }
    }
}
