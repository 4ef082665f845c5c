/*
 * Merges server summaries with locally recorded sessions and their transcription jobs, and returns
 * the list together with an optional cloud error kind. Local records are filtered by owner and
 * mapped to summaries first. In unassigned-only mode, or when the server result is an error, only
 * this local list is shown, while an idle server result passes through unchanged. Otherwise,
 * server entries are overlaid with local job state, joined with local-only sessions, sorted by
 * start time, and passed through the view model's session filter.
 */
package app.ui

import ai.garvozo.feature.history.data.SummaryDto
import kotlin.Pair

internal class SummaryCombiner(
    private val viewModel: HistoryViewModel,
) {
    suspend fun combineSummaries(
        summaries: Outcome<List<SummaryDto>>,
        transcriptions: List<ProcessingJob>,
        entries: List<LocalSessionRecord>,
        unassignedOnly: Boolean,
        selectedId: String?,
    ): Pair<Outcome<List<SummaryDto>>, ErrorKind?> {
        // Unassigned-only mode keeps only records with no owner. Otherwise, records owned by
        // selectedId are kept as well, so a null selectedId also leaves only unowned records.
        val filteredEntries = if (unassignedOnly)
            entries.filter { it.ownerUserId == null }
        else
            entries.filter { it.ownerUserId == null || it.ownerUserId == selectedId }
        val local = SessionMapper.buildSummaries(
            entries = filteredEntries,
            transcriptionJobs = transcriptions,
            recordingsDir = AppDirs.getRecordingsDir(),
        )

        // In this mode the server result is ignored entirely, and no cloud error is reported.
        if (unassignedOnly) {
            return Outcome.Success(viewModel.filterSessionsFor(local)) to null
        }

        return when (summaries) {
            is Outcome.Success -> {
                val enriched = summaries.data.map { summary ->
                    val job =
                        transcriptions.firstOrNull { it.sessionId == summary.sessionId }
                    // A local job that has not completed overrides the server status
                    if (job != null && job.status != JobStatus.COMPLETED) {
                        // For example, a job in DIARIZING shows as TRANSCRIBING_LOCAL, UPLOADING
                        // shows as UPLOADING_TRANSCRIPT, and FILE_NOT_FOUND shows as ERROR.
                        val status = when (job.status) {
                            JobStatus.PENDING, JobStatus.TRANSCRIBING, JobStatus.DIARIZING ->
                                "TRANSCRIBING_LOCAL"

                            JobStatus.UPLOADING -> "UPLOADING_TRANSCRIPT"
                            JobStatus.FAILED, JobStatus.FILE_NOT_FOUND -> "ERROR"
                            // for the completed status return server status
                            JobStatus.COMPLETED -> summary.status
                        }
                        // A failed job counts as retryable when audio files for the session are
                        // still on disk; otherwise the server's flag is kept.
                        val isRetryable = if (
                            job.status == JobStatus.FAILED && SessionMapper.hasAudioFiles(
                                recordingsDir = AppDirs.getRecordingsDir(),
                                sessionId = summary.sessionId
                            )
                        )
                            true
                        else
                            summary.isRetryable

                        summary.copy(
                            status = status,
                            processingProgress = job.progress,
                            isRetryable = isRetryable,
                            isSlowProcessing = job.isSlow
                        )
                    } else if (
                        summary.status == "ERROR" && SessionMapper.hasAudioFiles(
                            recordingsDir = AppDirs.getRecordingsDir(),
                            sessionId = summary.sessionId
                        )
                    ) {
                        // A server ERROR with no unfinished local job becomes retryable whenever
                        // its audio files still exist locally.
                        summary.copy(isRetryable = true)
                    } else
                        summary
                }
                // Local sessions whose id already appears among the server entries are left out,
                // so a session is not listed twice. For example, server [s1, s2] and local [s2,
                // s3] add only s3.
                val enrichedIds = enriched.map { it.sessionId }.toSet()
                val localOnly = local.filter { it.sessionId !in enrichedIds }
                val sorted = SessionMapper.sortByStartedAt(enriched + localOnly)
                Outcome.Success(viewModel.filterSessionsFor(sorted)) to null
            }

            is Outcome.Error -> Outcome.Success(viewModel.filterSessionsFor(local)) to summaries.kind
            is Outcome.Idle -> summaries to null
        }
    }
}
