package app.ui

import ai.garvozo.TranscriptSegmentDto
import ai.garvozo.feature.history.data.HistoryRepository
import app.ui.Outcome as ApiResult
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import garvozo.composeapp.generated.resources.Res
import garvozo.composeapp.generated.resources.snackbar_insufficient_ai_credits
import garvozo.composeapp.generated.resources.snackbar_partial_failed
import garvozo.composeapp.generated.resources.snackbar_partial_no_new_content

class RecordingViewModel(
    private val historyRepository: HistoryRepository,
    private val repository: RecordingJobStore,
    private val clock: AccountService,
) : ViewModel() {
    private var sessionId: String? = null
    private var startTimeMillis: Long = 0L
    private var captureHandle: Long = 0L
    private var timerJob: Job? = null
    private var autoSaveJob: Job? = null
    /**
     * Whole seconds since start, never negative even if the system clock moves back past the start
     * time.
     */
    private fun elapsedSeconds(): Long =
        ((System.currentTimeMillis() - startTimeMillis) / 1000).coerceAtLeast(0)
    private fun startSummaryLoop() {
        // Cancels any earlier loop first so two loops never summarize the same session at once.
        autoSaveJob?.cancel()
        autoSaveJob = viewModelScope.launch {
            while (true) {
                delay(sessionStartTime)
                // Checks for cancellation after the delay so a stopped loop does not start one
                // more summary.
                if (!isActive) return@launch
                generatePartialSummary()
            }
        }
    }
    private suspend fun generatePartialSummary(manual: Boolean = false) {
        // Automatic runs stop once partial summaries are disabled; a manual request still goes
        // through.
        if (!manual && !_uiState.value.partialSummariesEnabled) return
        val sid = sessionId ?: return
        // Takes only segments not yet sent, so each summary covers new transcript and an empty
        // drain means nothing changed since the last chunk.
        val segments = backoffPolicy.drainUnsent()
        // With nothing new, an automatic run returns silently, while a manual one tells the user
        // there is no new content.
        if (segments.isEmpty()) {
            if (manual) _uiState.update {
                it.copy(
                    partialSummaryBanner = UiText.ResourceText(Res.string.snackbar_partial_no_new_content),
                )
            }
            return
        }
        _uiState.update { it.copy(isGeneratingPartialSummary = true) }
        try {
            // Segments are taken in order, so the first start and last end bound the chunk's audio
            // range.
            val audioStart = segments.first().startTime
            // The chunk ends where the last segment ends, or where it starts if it has no end time.
            val audioEnd = segments.last().let { it.endTime ?: it.startTime }
            // Remembers where this chunk's audio ends, in the same units as the segment times.
            captureHandle = audioEnd
            val text = formatTranscript(segments)
            val language = _uiState.value.contextSummaryLanguage
            when (val result = historyRepository.fetchPartialSummary(sid, language, audioStart, audioEnd, text)) {
                is ApiResult.Success -> {
                    _uiState.update {
                        it.copy(
                            partialSummaries = it.partialSummaries + result.data,
                            lastPartialSummaryAtMillis = System.currentTimeMillis(),
                        )
                    }
                    Telemetry.dispatchEvent(
                        "partial_summary_generated",
                        mapOf(
                            "session_id" to sid,
                            "chunk_segment_count" to segments.size,
                            "audio_start_ms" to audioStart,
                            "audio_end_ms" to audioEnd,
                            "language" to _uiState.value.contextSummaryLanguage,
                            "trigger" to if (manual) "manual" else "auto",
                            "outcome" to "success",
                        ),
                    )
                }
                is ApiResult.Error -> {
                    println(
                        "[RecordVM] Partial summary failed for session=$sid " +
                            "(chunk=${segments.size} segments, " +
                            "audioRange=$audioStart..${audioEnd}ms, kind=${result.kind})",
                    )
                    if (result.kind == ErrorKind.QuotaExceeded) {
                        // Out of AI credits: stop the loop, turn partial summaries off and show the message.
                        autoSaveJob?.cancel()
                        autoSaveJob = null
                        _uiState.update {
                            it.copy(
                                partialSummaryBanner = UiText.ResourceText(Res.string.snackbar_insufficient_ai_credits),
                                partialSummariesEnabled = false,
                            )
                        }
                    } else if (manual) {
                        _uiState.update {
                            it.copy(
                                partialSummaryBanner = UiText.ResourceText(Res.string.snackbar_partial_failed),
                            )
                        }
                    }
                    Telemetry.dispatchEvent(
                        "partial_summary_generated",
                        mapOf(
                            "session_id" to sid,
                            "chunk_segment_count" to segments.size,
                            "audio_start_ms" to audioStart,
                            "audio_end_ms" to audioEnd,
                            "trigger" to if (manual) "manual" else "auto",
                            "outcome" to "failure",
                            "error_kind" to result.kind.name,
                        ),
                    )
                }
                is ApiResult.Loading -> Unit
            }
        } finally {
            // Runs even when the fetch throws, so the generating flag never stays set after a
            // failed call.
            _uiState.update { it.copy(isGeneratingPartialSummary = false) }
        }
    }
    /**
     * Each segment becomes one line such as "[Speaker A] hello", joined by newlines with no
     * trailing newline.
     */
    companion object {
        /** Format transcript segments into a speaker-labeled text block. */
        @JvmStatic
        fun formatTranscript(segments: List<TranscriptSegmentDto>): String =
            segments.joinToString("\n") { segment ->
                "[Speaker ${segment.speakerShort}] ${segment.text}"
            }
        /**
         * True for cloud processing of a source that includes system audio,
         * unless [excludeLocal] is set.
         */
        @JvmStatic
        fun isCloudSystemAudio(
            location: ProcessingLocation,
            source: AudioSource,
            excludeLocal: Boolean,
        ): Boolean =
            location == ProcessingLocation.Cloud &&
                (source == AudioSource.System || source == AudioSource.Both) &&
                !excludeLocal
    }
}
