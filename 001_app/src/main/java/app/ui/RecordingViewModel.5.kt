package app.ui

import ai.garvozo.TranscriptSegmentDto
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import garvozo.composeapp.generated.resources.Res
import garvozo.composeapp.generated.resources.record_preparing_failed
import garvozo.composeapp.generated.resources.snackbar_insufficient_cloud_credits
import garvozo.composeapp.generated.resources.snackbar_local_summary_no_credits
import java.util.UUID

class RecordingViewModel(
    private val repository: RecordingJobStore,
    private val clock: AccountService,
    private val analytics: TranscriptApi,
) : ViewModel() {

    private val uiState = MutableStateFlow(UiState())

    private val elapsed = MutableStateFlow(0L)
    val elapsedMillis: StateFlow<Long> = elapsed.asStateFlow()

    private var sessionId: String? = null
    private var tickerJob: Job? = null
    private var startTimeMillis: Long = 0L
    private var lastErrorCode: Int? = null
    private var balanceWatcher: LimitReason? = null

    // Dual-channel Pipelines
    private val micChannel = CaptureSession(prefKey = Prefs.SELECTED_MIC_DEVICE_ID)
    private val systemChannel = CaptureSession(prefKey = Prefs.SELECTED_SYSTEM_DEVICE_ID)
    private val levelsState = MutableStateFlow<List<Float>>(emptyList())
    private val micLevelsFlow = MutableStateFlow<List<Float>>(emptyList())

    // Session guards/state
    private var isCapturing = false
    private var isStopping = false
    private var isFinalizing = false
    private var isUploading = false
    private var finishing = false
    private var askStarted = false
    private var cloudMode = false
    private var audioSource: AudioSource = AudioSource.Mic
    private var lastTickMillis: Long = 0L
    // Start Recording Logic
    private fun startRecording(transcript: List<String>) {
        if (uiState.value.isRecording) return
        // Re-entrancy guard: ignore taps while the model is being prepared
        if (uiState.value.isPreparingEnvironment) return

        // 1) MODEL GUARD
        val model = uiState.value.selectedLocalModel
        if (!ModelDownloader.isReady(model)) {
            // Show the "preparing" banner and validate the model in the background.
            uiState.update { st ->
                st.copy(
                    isPreparingEnvironment = true,
                )
            }
            // The check runs off the main thread; when it passes, startRecording is re-entered and
            // the model guard is evaluated again, so a model that validates here but still reports
            // not ready loops back into validation.
            viewModelScope.launch {
                val isValid = withContext(Dispatchers.IO) {
                    ModelDownloader.isModelValid(model)
                }
                // Turn off the overlay first
                uiState.update {
                    it.copy(
                        isPreparingEnvironment = false,
                    )
                }
                if (isValid) {
                    // If the model is valid: start recording
                    startRecording(transcript)
                } else {
                    // Otherwise show an error
                    uiState.update {
                        it.copy(
                            errorMessage = UiText.ResourceText(Res.string.record_preparing_failed),
                        )
                    }
                }
            }
            return
        }

    // 2) LIMIT/GATE BEFORE RECORDING (no modal: snackbar)
    val stateNow = uiState.value
    val requiredSecs = requiredSessionSeconds(stateNow)
    if (requiredSecs > 0) {
        // A missing balance counts as zero seconds, so unknown credits fail the threshold unless
        // the plan is unlimited.
        if (!meetsThresholds(stateNow.creditBalanceSeconds ?: 0, requiredSecs, stateNow.isUnlimitedCredits)) {
            val modeResolved = chooseOutputMode(stateNow, stateNow.creditBalanceSeconds ?: 0)
            val snackMsg = when (modeResolved) {
                OutputMode.SUMMARY -> Res.string.snackbar_local_summary_no_credits
                OutputMode.TRANSCRIPTION -> Res.string.snackbar_insufficient_cloud_credits
            }
            // This writes the snapshot taken before the check, replacing the whole state rather
            // than updating it, so any change made to uiState since stateNow was read is
            // overwritten.
            uiState.value = stateNow.copy(errorMessage = UiText.ResourceText(snackMsg))
            // Do not start capture
            return
        }
    }

    // 3) MODEL CHECK (local or cloud mic/both)
    val needsModel =
        when {
            // Local transcription always needs the on-device model; in cloud mode only microphone
            // audio does, so a System-only cloud session skips the download check.
            uiState.value.transcriptionMode == ProcessingLocation.Local -> true
            uiState.value.transcriptionMode == ProcessingLocation.Cloud ->
                uiState.value.audioSource in setOf(AudioSource.Mic, AudioSource.Both)
            else -> false
        }
    if (needsModel) {
        val m = uiState.value.selectedLocalModel
        // This checks only that the model is downloaded, a weaker test than the isReady guard
        // passed above.
        if (!ModelDownloader.isModelDownloaded(m)) {
            uiState.value = uiState.value.copy(
                errorMessage = UiText.PlainText("Model ${m.name} is missing or invalid. Please download it in Settings.")
            )
            return
        }
    }

    // Initialize the session balance watcher from the state at start.
    val stateForLimits = uiState.value
        // The estimate is kept for the whole session and also reported as
        // session_balance_limit_seconds in the start telemetry.
        lastErrorCode = estimateRemainingSeconds(stateForLimits)
        balanceWatcher = resolveLimitReason(remainingSecs = lastErrorCode, planMaxSessionSecs = stateForLimits.planMaxSessionSeconds)
        // 5) Lance la capture dual-channel

        // Telemetry (start): capture config snapshot when recording bootstrapped
        Telemetry.event(
            "recording_started",
            mapOf(
                "transcription_mode" to stateForLimits.transcriptionMode.name,
                "has_realtime" to stateForLimits.realtimeEnabled,
                "has_keyword_search" to stateForLimits.keywordSearchEnabled,
                "has_partial_summaries" to stateForLimits.partialSummariesEnabled,
                "has_summary" to stateForLimits.summaryEnabled,
                "audio_source" to stateForLimits.audioSource.name,
                "selected_local_model" to stateForLimits.selectedLocalModel.modelKey,
                "keywords_count" to transcript.size,
                "is_premium" to stateForLimits.isPremium,
                "session_balance_limit_seconds" to lastErrorCode,
            ),
        )
        // Assigns the new state
        isCapturing = false
        isStopping = false
        isFinalizing = false
        cloudMode = false
        isUploading = false
        finishing = false
        askStarted = false
        audioSource = stateForLimits.audioSource
        startTimeMillis = System.currentTimeMillis()
        resetTimer()
        CrashReporter.breadcrumb(
            category = "record",
            message = "start",
            data = mapOf(
                "mode" to uiState.value.transcriptionMode.name,
                "realtime" to uiState.value.realtimeEnabled,
                "wantSummary" to uiState.value.summaryEnabled,
                "keywords" to transcript.size,
                "localModel" to uiState.value.selectedLocalModel.modelKey,
            ),
        )
        // Timer and level flows are zeroed before isRecording becomes true, so observers never see
        // the last session's values on a recording screen.
        elapsed.value = 0
        levelsState.value = emptyList()
        micLevelsFlow.value = emptyList()
        uiState.value = uiState.value.copy(
            isRecording = true,
            isFinalizing = false,
            audioLevels = emptyList(),
            systemAudioLevels = emptyList(),
            keywordHits = emptyMap(),
            snackbarMessage = null,
            recentTranscripts = emptyList(),
            systemTranscripts = emptyList(),
            showLimitNotice = false,
            recordingStartTimeMillis = startTimeMillis,
        )

        // A fresh identifier per session; it is assigned only after every guard has passed, so a
        // rejected start leaves the previous sessionId in place.
        sessionId = UUID.randomUUID().toString()

        // Start the ticker that updates the elapsed timer
        restartTicker()

        // Start periodic partial summaries while recording
        startSummaryLoop()

        // We define the state after confirming that we are able to start
        RecordingState.setRecording(true)

        // Start only selected sources
        val sources = uiState.value.audioSource
        if (sources == AudioSource.Mic || sources == AudioSource.Both) {
            // Index 0 is the microphone channel and receives no keywords; keyword search applies
            // only to system audio on index 1. Both channels share startTimeMillis as their time
            // origin.
            startCapture(0, micChannel, emptyList(), uiState.value.selectedMicDeviceId, startTimeMillis) // Mic: NO keywords
        }
        if (sources == AudioSource.System || sources == AudioSource.Both) {
            startCapture(1, systemChannel, transcript, uiState.value.selectedSystemDeviceId, startTimeMillis) // System: keywords ok
        }
    }

    companion object {
        @JvmStatic
        fun formatTranscript(segments: List<TranscriptSegmentDto>): String =
            segments.joinToString(separator = "\n") { seg -> formatSegment(seg) }

        // True when cloud transcription of system audio is requested and not blocked.
        @JvmStatic
        fun isCloudSystemRequested(
            transcriptionMode: ProcessingLocation,
            audioSource: AudioSource,
            isWebGloballyBlocked: Boolean,
        ): Boolean {
            val requested =
                transcriptionMode == ProcessingLocation.Cloud &&
                    (audioSource == AudioSource.System || audioSource == AudioSource.Both)
            // A global web block overrides the request; otherwise the requested value is returned
            // unchanged. Example: Cloud with Both and a block gives false, Cloud with Mic gives
            // false regardless of the block.
            return if (requested && isWebGloballyBlocked) false else requested
        }

        private fun formatSegment(segment: TranscriptSegmentDto): String =
            "[Speaker ${segment.speaker}] ${segment.text}"
    }
}
