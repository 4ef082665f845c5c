package app.ui

import ai.garvozo.TranscriptSegmentDto
import ai.garvozo.feature.history.data.HistoryRepository
import ai.garvozo.feature.record.upload.SystemAudioUploadQueue
import androidx.lifecycle.ViewModel
import kotlin.jvm.JvmStatic
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import garvozo.composeapp.generated.resources.Res
import garvozo.composeapp.generated.resources.snackbar_insufficient_ai_credits
import garvozo.composeapp.generated.resources.snackbar_live_question_failed

class RecordingViewModel(
    private val settingsStore: SettingsStore,
    private val historyRepository: HistoryRepository,
    private val questionService: ChatClient,
    private val summaryService: SummaryService,
    private val authService: AuthService,
    private val audioUploadQueue: SystemAudioUploadQueue,
    private val audioSource: AudioSource,
    private val analytics: TelemetryClient,
) : ViewModel() {

    /**
     * Main screen state; elapsed time and level lists live in separate flows so their frequent
     * updates do not re-emit this state.
     */
    private val uiState = MutableStateFlow(RecordState())

    // Elapsed recording time, kept apart from the main state.
    private val mutableElapsed = MutableStateFlow(0L)
    val elapsed: StateFlow<Long> = mutableElapsed

    // Per-bar level list for the audio level graph, kept apart from the main state.
    private val levelsState = MutableStateFlow<List<Float>>(emptyList())
    val levels: StateFlow<List<Float>> = levelsState

    // Level list of a second capture channel.
    private val micLevelsFlow = MutableStateFlow<List<Float>>(emptyList())
    val micLevels: StateFlow<List<Float>> = micLevelsFlow

    // A capture session: its clip handle, its job, its live streamer and a label.
    private data class Session(
        var handle: AudioClip? = null,
        var job: Job? = null,
        var streamer: LiveStreamClient.Streamer? = null,
        val label: String
    ) {
        /**
         * Volatile because these times may be written and read from different threads than the one
         * running the session's job.
         */
        @Volatile var lastPollTime: Long = 0L
        /**
         * Starts at -1 rather than 0, so it differs from the other timestamps' zero start.
         */
        @Volatile var lastSegmentTime: Long = -1L
        @Volatile var stoppedAt: Long = 0L
    }
    /**
     * Two fixed sessions; the label is the only field set apart from the empty defaults.
     */
    private val mic = Session(handle = null, job = null, streamer = null, label = "mic")
    private val system = Session(handle = null, job = null, streamer = null, label = "system")

    private var sessionId: String? = null
    private var captureJob: Job? = null
    private var captureStartMillis: Long = 0L
    private var lastPath: String? = null
    private var tickerJob: Job? = null
    private var lastLevelTimestamp: Long = 0L
    private val transcriptBuffer = TranscriptBuffer()
    private var summaryJob: Job? = null
    private var isStopping: Boolean = false
    private var lastStatusCode: Int? = null
    private var captureConfig: CaptureConfig? = null
    private var micStarted: Boolean = false
    private var systemStarted: Boolean = false
    private var hasLiveSegments: Boolean = false
    private var micReconnecting: Boolean = false
    private var systemReconnecting: Boolean = false
    private lateinit var captureSource: CaptureSource
    private var lastStopElapsedSeconds: Long = 0L
    private val audioMonitor = ElapsedTimer()
    private val liveTranscriber = LiveTranscriber()

    /**
     * Asks a live question about the current transcript and writes the outcome back to the state
     * (success → append a [LiveAnswer]; an error → a user snackbar). Returns at once when there is
     * no session id.
     *
     *  - Grounds on the current capture window ([TranscriptBuffer.currentWindow]).
     *  - The pending question is set at the START and CLEARED at the END **on success, not-started,
     *    or error** so the input re-enables.
     *  - A not-started result only clears the pending question (no answer, no snackbar).
     *  - Telemetry NEVER carries the question text or the answer (only lengths + counts + an outcome).
     */
    private suspend fun askLiveQuestion(question: String) {
        // Returns before touching the state, so without a session id the pending question is never
        // set and needs no clearing.
        val s = sessionId ?: return
        uiState.update { it.copy(pendingLiveQuestion = question) }
        val grounding = transcriptBuffer.currentWindow()
        // Speaker overrides are read from the state at call time, so the context shows the names
        // the user sees when the question is asked.
        val transcriptContext = buildGroundingContext(grounding, uiState.value.speakerOverrides)
        // Captured before the request so the answer records how many partial summaries existed
        // when it was asked, not when it returned.
        val partialsBefore = uiState.value.partialSummaries.size
        try {
            when (val result = questionService.sendMessage(s, question, transcriptContext)) {
                is Outcome.Success -> {
                    uiState.update {
                        it.copy(
                            liveAnswers = it.liveAnswers + LiveAnswer(
                                answer = result.data.content,
                                question = question,
                                model = result.data.model,
                                provider = result.data.provider,
                                partialsBefore = partialsBefore,
                                timestampMillis = System.currentTimeMillis(),
                            ),
                        )
                    }
                    Telemetry.dispatchEvent(
                        event = "live_question_asked",
                        properties = mapOf(
                            "session_id" to s,
                            "question_chars" to question.length,
                            "grounding_segment_count" to grounding.size,
                            "grounding_chars" to transcriptContext.length,
                            "partials_before" to partialsBefore,
                            "elapsed_seconds" to elapsedSeconds(),
                            "outcome" to "success",
                        ),
                    )
                }
                is Outcome.Error -> {
                    // Logs only the session id, segment count and error kind, keeping the question
                    // text out of the log.
                    println(
                        "[RecordVM] Live question failed for session=$s " +
                            "(grounding=${grounding.size} segments, kind=${result.kind})",
                    )
                    // A quota error gets its own credits message; every other error kind falls
                    // back to the generic failure message.
                    uiState.update {
                        it.copy(
                            snackbarMessage = if (result.kind == ErrorKind.QuotaExceeded)
                                UiText.ResourceText(Res.string.snackbar_insufficient_ai_credits)
                            else UiText.ResourceText(Res.string.snackbar_live_question_failed),
                        )
                    }
                    // Same property set as the success event plus the error kind; only lengths,
                    // counts and the outcome are sent, never the question or answer text.
                    Telemetry.dispatchEvent(
                        event = "live_question_asked",
                        properties = mapOf(
                            "session_id" to s,
                            "question_chars" to question.length,
                            "grounding_segment_count" to grounding.size,
                            "grounding_chars" to transcriptContext.length,
                            "partials_before" to partialsBefore,
                            "elapsed_seconds" to elapsedSeconds(),
                            "outcome" to "failure",
                            "error_kind" to result.kind.name,
                        ),
                    )
                }
                is Outcome.Idle -> Unit // not started — silent, the input is re-enabled below.
            }
        } finally {
            // Runs in finally so the pending question is cleared even when sendMessage throws, not
            // only for the three handled outcomes; otherwise the input would stay disabled.
            uiState.update { it.copy(pendingLiveQuestion = null) }
        }
    }

    companion object {
        /** Joins segments as `[Speaker X] text`, one segment per line. */
        @JvmStatic
        fun formatTranscript(segments: List<TranscriptSegmentDto>): String =
            segments.joinToString(separator = "\n") { segment ->
                "[Speaker ${segment.speaker}] ${segment.text}"
            }

        /** True for a cloud session whose capture source includes system audio, unless [suppressed]. */
        @JvmStatic
        fun isCloudSystemCapture(mode: ProcessingMode, source: CaptureSource, suppressed: Boolean): Boolean =
            mode == ProcessingMode.Cloud &&
                (source == CaptureSource.System || source == CaptureSource.Both) &&
                !suppressed
    }

    /**
     * A session with no clip handle is skipped without error; stopElapsed is passed through to
     * persist as given, null included.
     */
    private suspend fun persistSession(session: Session, stopElapsed: Long? = null) {
        // Writes the session's capture off the main thread.
        withContext(Dispatchers.IO) {
            session.handle?.persist(stopElapsed)
        }
    }
    private var languageTag: String? = null
}
