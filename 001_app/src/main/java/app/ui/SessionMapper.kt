/*
 * Turns locally stored session records into SummaryDto values for a history list and overlays the
 * state of any matching processing job. buildSummaries maps each entry through toSummaryDto, then
 * lets an unfinished job, a pending sync or an error status replace the result, calling
 * hasAudioFiles to mark failures retryable. sortByStartedAt orders such lists newest first.
 */
package app.ui

import ai.garvozo.feature.history.data.SummaryDto
import java.io.File
import java.time.Instant

internal object SessionMapper {
    fun toSummaryDto(canvas: LocalSessionRecord): SummaryDto {
        // NO_SPEECH is shown as COMPLETED, yet completed below compares the raw status, so such a
        // record gets status COMPLETED with completed false.
        val status = if (canvas.status == "NO_SPEECH") "COMPLETED" else canvas.status
        // Epoch milliseconds become ISO-8601 text, e.g. 0 gives 1970-01-01T00:00:00Z, the form
        // sortByStartedAt parses back.
        val createdAt = Instant.ofEpochMilli(canvas.createdAtMs).toString()
        val startedAt = canvas.callStartedAtMs?.let { Instant.ofEpochMilli(it).toString() }
        val endedAt = canvas.callEndedAtMs?.let { Instant.ofEpochMilli(it).toString() }

        return SummaryDto(
            id = canvas.id,
            sessionId = canvas.id,
            status = status,
            language = canvas.language,
            detectedLanguages = listOfNotNull(canvas.detectedLanguage),
            title = canvas.title,
            mode = "TRANSCRIPT_ONLY",
            createdAt = createdAt,
            startedAt = createdAt,
            callStartedAt = startedAt,
            callEndedAt = endedAt,
            speakerNames = canvas.speakerNames,
            error = canvas.error,
            storage = "local",
            completed = canvas.status == "COMPLETED",
            workspaceId = canvas.workspaceId,
            isLocalOnly = true,
            localSourceId = canvas.id,
        )
    }

    // Newest first; timestamps that fail to parse are treated as the epoch.
    fun sortByStartedAt(list: List<SummaryDto>): List<SummaryDto> {
        return list.sortedByDescending {
            // startedAt is tried first and createdAt only when it is null.
            runCatching { Instant.parse(it.startedAt ?: it.createdAt) }.getOrElse { Instant.EPOCH }
        }
    }

    fun hasAudioFiles(recordingsDir: File, sessionId: String): Boolean {
        val systemFile = File(recordingsDir, "session_${sessionId}_system.ogg")
        val micFile = File(recordingsDir, "session_${sessionId}_mic.ogg")
        // True when either recording exists with nonzero length; for id abc the files are
        // session_abc_system.ogg and session_abc_mic.ogg.
        return (systemFile.exists() && systemFile.length() > 0) || (micFile.exists() && micFile.length() > 0)
    }

    fun buildSummaries(
        entries: List<LocalSessionRecord>,
        transcriptionJobs: List<ProcessingJob>,
        recordingsDir: File,
    ): List<SummaryDto> {
        return entries.map { canvas ->
            val base = toSummaryDto(canvas)
            // Only the first job with this session id counts; with none, the later branches
            // decide.
            val job = transcriptionJobs.find { it.sessionId == canvas.id }
            // A job already COMPLETED also falls through, so the record's own status applies.
            val result = if (job != null && job.status != JobStatus.COMPLETED) {
                val processingStatus = when (job.status) {
                    JobStatus.PENDING, JobStatus.TRANSCRIBING -> "TRANSCRIBING_LOCAL"
                    JobStatus.DIARIZING -> "DIARIZING_LOCAL"
                    JobStatus.UPLOADING -> "UPLOADING_TRANSCRIPT"
                    JobStatus.FAILED, JobStatus.FILE_NOT_FOUND -> "ERROR"
                    // Never reached because COMPLETED jobs are excluded above; it keeps the when
                    // exhaustive.
                    JobStatus.COMPLETED -> base.status
                }
                // Only FAILED jobs with recoverable audio are flagged; FILE_NOT_FOUND never sets
                // isRetryable here.
                val hasAudio = job.status == JobStatus.FAILED && hasAudioFiles(recordingsDir, canvas.id)
                base.copy(
                    status = processingStatus,
                    processingProgress = job.progress,
                    isRetryable = if (hasAudio) true else base.isRetryable,
                    isSlowProcessing = job.isSlow,
                )
            } else if (canvas.syncPending && canvas.status == "COMPLETED") {
                // A completed record whose sync is still pending is shown as uploading.
                base.copy(status = "UPLOADING_TRANSCRIPT")
            } else if (base.status == "ERROR") {
                // Errors without local audio keep the isRetryable value they already have.
                if (hasAudioFiles(recordingsDir, canvas.id)) base.copy(isRetryable = true)
                else base
            } else {
                base
            }
            result
        }
    }
}
