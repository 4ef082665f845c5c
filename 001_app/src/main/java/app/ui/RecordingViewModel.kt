package app.ui

import ai.garvozo.audio.CaptureStreamClosedException
import ai.garvozo.TranscriptSegmentDto
import ai.garvozo.feature.history.data.HistoryRepository
import ai.garvozo.feature.record.service.AecRunner
import ai.garvozo.feature.record.upload.SystemAudioUploadQueue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout
import kotlinx.serialization.builtins.MapSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.json.Json
import garvozo.composeapp.generated.resources.Res
import garvozo.composeapp.generated.resources.app_name
import garvozo.composeapp.generated.resources.capture_lost_notif_message_mic
import garvozo.composeapp.generated.resources.capture_lost_notif_message_system
import garvozo.composeapp.generated.resources.error_capture_start
import garvozo.composeapp.generated.resources.error_stream_info_unavailable
import garvozo.composeapp.generated.resources.error_websocket
import garvozo.composeapp.generated.resources.premium_required_cloud
import garvozo.composeapp.generated.resources.record_preparing_failed
import garvozo.composeapp.generated.resources.recording_balance_warning_five_minutes
import garvozo.composeapp.generated.resources.recording_balance_warning_two_minutes_urgent
import garvozo.composeapp.generated.resources.recording_session_limit_warning_five_minutes
import garvozo.composeapp.generated.resources.recording_session_limit_warning_two_minutes
import garvozo.composeapp.generated.resources.recording_stopped_due_to_balance
import garvozo.composeapp.generated.resources.recording_stopped_due_to_session_limit
import garvozo.composeapp.generated.resources.silent_recording_notif_message
import garvozo.composeapp.generated.resources.silent_recording_notif_title
import garvozo.composeapp.generated.resources.snackbar_insufficient_ai_credits
import garvozo.composeapp.generated.resources.snackbar_insufficient_cloud_credits
import garvozo.composeapp.generated.resources.snackbar_live_question_failed
import garvozo.composeapp.generated.resources.snackbar_local_summary_no_credits
import garvozo.composeapp.generated.resources.snackbar_max_concurrent_sessions
import garvozo.composeapp.generated.resources.snackbar_partial_failed
import garvozo.composeapp.generated.resources.snackbar_partial_no_new_content
import garvozo.composeapp.generated.resources.snackbar_quota_exceeded
import garvozo.composeapp.generated.resources.system_audio_gap_notif_message
import garvozo.composeapp.generated.resources.system_audio_gap_notif_title
import org.jetbrains.compose.resources.StringResource
import org.jetbrains.compose.resources.getString
import java.io.File
import java.util.Locale
import java.util.UUID
import kotlin.Pair
import kotlin.math.max
import kotlin.math.min
import kotlin.math.sqrt

/**
 * ViewModel behind the recording screen: drives a recording session (a capture coroutine per
 * channel, mic and system, optional live transcription), handles the UI intents the screen sends,
 * and routes the session's audio for processing on stop.
 */
@Suppress("TooManyFunctions")
class RecordingViewModel(
    internal val settings: SettingsStore,
    private val historyRepository: HistoryRepository,
    private val questionService: ChatClient,
    internal val authService: AuthService,
    private val systemAudioUploadQueue: SystemAudioUploadQueue,
    private val analytics: TelemetryClient,
    val transcriptRepository: TranscriptRepository,
    internal val jobStore: RecordingJobStore,
    private val apiKeyProvider: ApiKeyProvider? = null,
) : ViewModel() {

    companion object {
        /**
         * Each segment becomes one line such as "[Speaker 2] hello", joined by newlines with no
         * trailing newline.
         */
        @JvmStatic
        fun formatTranscript(segments: List<TranscriptSegmentDto>): String =
            segments.joinToString("\n") { "[Speaker ${it.speakerId}] ${it.text}" }

        /** True when system audio should be uploaded at stop. */
        @JvmStatic
        fun isCloudSystemAudio(
            transcriptionMode: ProcessingLocation,
            audioSource: AudioSource,
            realtimeEnabled: Boolean,
        ): Boolean =
            transcriptionMode == ProcessingLocation.Cloud &&
                    (audioSource == AudioSource.System || audioSource == AudioSource.Both) &&
                    !realtimeEnabled

        // Seconds without growth of the system track before the gap warning (AutoStartGateKt
        // default), and without audio above the noise floor before the silence warning
        // (SilenceGateKt default).
        private const val SYSTEM_AUDIO_GAP_MIN_SEC = 180
        private const val SILENT_RECORDING_MIN_SEC = 900
    }

    /**
     * Recording state and elapsed time are separate flows, so timer ticks do not re-emit the whole
     * record state.
     */
    val uiState = MutableStateFlow(RecordState())
    val state: StateFlow<RecordState> = uiState.asStateFlow()
    @JvmName("getStateFlow")
    fun getState(): StateFlow<RecordState> = state

    // Elapsed recording time in milliseconds, kept apart from the main state.
    private val mutableElapsed = MutableStateFlow(0L)
    val elapsed: StateFlow<Long> = mutableElapsed.asStateFlow()

    /**
     * Level lists start empty, so observers must handle an empty list before any audio arrives.
     */
    private val levelsState = MutableStateFlow<List<Float>>(emptyList())
    val levels: StateFlow<List<Float>> = levelsState.asStateFlow()
    private val micLevelsState = MutableStateFlow<List<Float>>(emptyList())
    val micLevels: StateFlow<List<Float>> = micLevelsState.asStateFlow()

    // Dual-channel Pipelines: two fixed sessions; the label is the only field set apart from the
    // empty defaults.
    private val micChannel = CaptureSession("mic")
    internal val systemChannel = CaptureSession("system")

    internal val notificationSender = ElapsedTimer()
    private val transcriptBuffer = TranscriptBuffer(
        maxRecentSegments = 500,
        maxUnsentSegments = 2_000,
        maxCharacters = 20_000,
    )

    var sessionId: String? = null
    var sessionLabel: String? = null
    private var tickerJob: Job? = null
    private var summaryJob: Job? = null
    private var askJob: Job? = null
    internal var startTimeMillis: Long = 0L
    private var captureHandle: Long = 0L
    private var liveAskStarted: Boolean = false
    private var selectedAudioSource: AudioSource = AudioSource.Mic

    // Seconds the balance allows for this session, and what bounds them, set at start.
    internal var balanceSeconds: Int? = null
    internal var limitReason: LimitReason? = null

    // Session guards/state
    private var fiveMinuteWarningShown = false
    private var twoMinuteWarningShown = false
    private var isStoppingBecauseOutOfFunds = false
    private var systemAudioGapWarned = false
    private var silentRecordingWarned = false
    private var captureDeathHandled = false

    /**
     * Default interval is 900_000 ms, which is 15 minutes, until a stored value is loaded in init.
     */
    private var partialSummaryIntervalMs = 900_000L
    private var languageTag: String? = null

    init {
        launchCollectors()
        syncModelSelection()
        updateMacOsFlag()
        // Handle Cloud session loss (e.g. auth expiry): stop capture
        // so we do not keep "recording" without recording.
        viewModelScope.launch {
            authService.events.collect { event ->
                if (event is AuthState.NotAuthenticated) {
                    // Read before the session is stopped, so the note below is only shown when a
                    // cloud recording was actually running.
                    val hadCloud = uiState.value.isRecording &&
                        uiState.value.transcriptionMode == ProcessingLocation.Cloud
                    if (hadCloud) {
                        stopRecording()
                        uiState.update {
                            it.copy(
                                isRecording = false, recordingStartTimeMillis = null,
                                snackbarMessage = UiText.PlainText("Records signed out. Please sign in again."),
                            )
                        }
                    }
                }
            }
        }
        // Mirror the CPU check the start-up preflight stores into the state.
        viewModelScope.launch {
            settings.cpuIncompatibleWithLocal.collect { v -> uiState.update { it.copy(cpuIncompatible = v) } }
        }
        // Mirror the dismissed update version into the state.
        viewModelScope.launch {
            settings.dismissedUpdateVersion.collect { v ->
                uiState.update { it.copy(dismissedUpdateVersion = v) }
            }
        }
        // The model chosen in Settings (its key; "BASE" until one is saved) is the one recordings use.
        viewModelScope.launch {
            settings.selectedWhisperModel.collect { key ->
                val model = ModelSize.findByKey(key) ?: ModelSize.entries.firstOrNull { it.name.equals(key, ignoreCase = true) }
                if (model != null) uiState.update { it.copy(selectedLocalModel = model) }
            }
        }
        // The summary languages chosen in Settings (null = not set, the system locale is used).
        viewModelScope.launch {
            settings.finalSummaryLanguage.collect { v -> uiState.update { it.copy(finalSummaryLanguage = v) } }
        }
        viewModelScope.launch {
            settings.contextSummaryLanguage.collect { v -> uiState.update { it.copy(contextSummaryLanguage = v) } }
        }
        // Track the signed-in user.
        viewModelScope.launch {
            authService.user.collect { user ->
                uiState.update { it.copy(user = user) }
            }
        }
        // Live cloud quota: react to sign-in changes.
        // On sign-out clear quota and selection without a user action.
        viewModelScope.launch {
            // Only the user value is passed on, and distinctUntilChanged drops repeats, so a
            // sign-in event that leaves the user unchanged does not trigger another usage refresh.
            combine(
                authService.events,
                authService.user,
            ) { _, user -> user }
                .distinctUntilChanged()
                .collect { user ->
                    if (user == null) {
                        // The location choice depends on the account, so it is reset here rather
                        // than left pointing at cloud for a signed-out user.
                        uiState.update { s ->
                            s.copy(
                                transcriptionMode = ProcessingLocation.Local,
                            )
                        }
                    } else {
                        handleIntent(RecordingIntent.RefreshUsage)
                    }
                }
        }
        // Quota is requested first, then the interval is restored; a failed interval fetch keeps
        // the 900_000 ms default.
        viewModelScope.launch {
            handleIntent(RecordingIntent.RefreshUsage)
            // Restore the stored partial summary interval.
            when (val r = historyRepository.fetchPartialSummaryIntervalSeconds()) {
                is Outcome.Success -> {
                    // The stored value is in seconds; the field holds milliseconds, so 900 seconds
                    // becomes 900_000 ms, matching the default.
                    partialSummaryIntervalMs = r.data * 1000L
                    uiState.update { it.copy(partialIntervalSeconds = r.data) }
                }
                else -> {}
            }
        }
    }

    private fun updateMacOsFlag() {
        // Pure KMP detection: macOS, when "mac" is contained in the JVM OS name.
        val isDesktop = System.getProperty("os.name")?.lowercase()?.contains("mac") == true
        uiState.update { it.copy(isSystemMac = isDesktop) }
    }

    /**
     * Mirrors the recording and the device holder's flows into this view model's state.
     */
    private fun launchCollectors() {
        // Combined `ready` flag — republished each time DeviceStateHolder emits OR when the device
        // selection changes.
        viewModelScope.launch {
            // Emits only after both sources have produced a value, then again whenever either
            // changes; the selection value itself is ignored.
            combine(
                DeviceStateHolder.cpuUnsupported,
                uiState
                    .map {
                        // Only device-list presence and the selections are compared, so unrelated
                        // uiState changes, including the ready write below, do not re-fire combine
                        // and cannot loop.
                        Triple(
                            it.availableMicrophones != null,
                            it.availableSystemDevices != null,
                            Triple(
                                it.selectedMicDeviceId,
                                it.selectedSystemDeviceId,
                                it.transcriptionMode,
                            ),
                        )
                    }.distinctUntilChanged(),
            ) { cpuUnsupported, _ ->
                // DeviceStateHolder.cpuUnsupported is set when the CPU check finds the CPU unsupported.
                !cpuUnsupported
            }.collect { ready ->
                uiState.update { it.copy(ready = ready) }
            }
        }

        // Recording timer: the ticker counts while capture is active; it resets to 0 when it stops.
        viewModelScope.launch {
            RecordingState.recording.collect { active ->
                if (!active) {
                    // The count resets only when capture stops; a new capture resumes from 0
                    // because of this reset.
                    mutableElapsed.value = 0L
                }
            }
        }

        // While idle, publish an all-zero meter window.
        viewModelScope.launch {
            RecordingState.recording.collect { recording ->
                if (!recording) {
                    // Keeps the window length and zeroes each value; an empty window stays empty.
                    levelsState.value = levelsState.value.map { 0f }
                }
            }
        }
    }

    /**
     * Loads the capture devices and publishes the microphone and system-audio lists into the
     * state, defaulting unset selections to "default".
     */
    private fun syncModelSelection() {
        viewModelScope.launch {
            AudioCapture.listCaptureDevices()
                .onSuccess { devices ->
                    val defaultDevice = DeviceInfo("default", "Default", DeviceKind.DEFAULT)
                    // Microphone picker: the default entry plus the microphones.
                    val inputs =
                        listOf(defaultDevice) +
                            devices.filter { it.kind == DeviceKind.MICROPHONE || it.kind == DeviceKind.DEFAULT }
                    // System-audio picker: the default entry plus the loopback devices.
                    val loopbackDeviceList =
                        listOf(defaultDevice) + devices.filter { it.kind == DeviceKind.SYSTEM }
                    val currentUi = uiState.value
                    // Identical lists are not written back, so uiState does not emit for a device
                    // scan that changed nothing.
                    if (inputs != currentUi.availableMicrophones || loopbackDeviceList != currentUi.availableSystemDevices) {
                        uiState.update { state ->
                            state.copy(
                                availableMicrophones = inputs,
                                availableSystemDevices = loopbackDeviceList,
                                selectedMicDeviceId = state.selectedMicDeviceId ?: "default",
                                selectedSystemDeviceId = state.selectedSystemDeviceId ?: "default",
                            )
                        }
                    }
                }
                .onFailure { }
        }
    }

    /**
     * Whole seconds since start, never negative even if the system clock moves back past the start
     * time.
     */
    private fun elapsedSeconds(): Long =
        ((System.currentTimeMillis() - startTimeMillis) / 1000).coerceAtLeast(0)

    // Handles the UI intents that the screen sends: it updates the record state and starts or
    // stops the related work.
    // ── Public API ───────────────────────────────────────────────────────────────

    fun handleIntent(intent: RecordingIntent) {
        when (intent) {

            is RecordingIntent.SetAudioSource -> {
                val newAudioSource = intent.source

                // Keyword search only survives a source change when realtime is on and the new
                // source is not Mic. Mic always turns it off.
                val newKeywordSearchEnabled = when (newAudioSource) {
                    AudioSource.Mic -> false
                    else -> {
                        if (uiState.value.realtimeEnabled)
                            uiState.value.keywordSearchEnabled
                        else false
                    }
                }

                // Mic-only capture forces realtime off. Any other source keeps the current
                // realtime flag.
                val newRealtimeEnabled = if (newAudioSource == AudioSource.Mic) {
                    false
                } else {
                    uiState.value.realtimeEnabled
                }

                // Read before the copy below, so the telemetry can tell whether this change is
                // what turned realtime off.
                val wasRealtimeEnabled = uiState.value.realtimeEnabled

                uiState.value = uiState.value.copy(
                    audioSource = newAudioSource,
                    realtimeEnabled = newRealtimeEnabled,
                    keywordSearchEnabled = newKeywordSearchEnabled,
                    partialSummariesEnabled = if (!newRealtimeEnabled) false else uiState.value.partialSummariesEnabled,
                )

                Telemetry.dispatchEvent(
                    "audio_source_changed",
                    mapOf(
                        "new_source" to newAudioSource.name,
                        "realtime_disabled_as_side_effect" to (wasRealtimeEnabled && !newRealtimeEnabled),
                        "keyword_search_disabled" to !newRealtimeEnabled,
                    ),
                )
            }

            is RecordingIntent.ToggleRealtime -> {
                val enable = intent.enabled
                // Turning realtime on needs cloud access. Turning it off is always allowed.
                if (enable && !uiState.value.cloudEnabled) return
                uiState.value = uiState.value.copy(
                    realtimeEnabled = enable,
                    keywordSearchEnabled = if (!enable) false else uiState.value.keywordSearchEnabled,
                    partialSummariesEnabled = if (!enable) false else uiState.value.partialSummariesEnabled,
                )
                Telemetry.dispatchEvent(
                    "realtime_toggled",
                    mapOf(
                        "enabled" to enable,
                        "is_premium" to uiState.value.isPremium,
                    ),
                )
            }

            is RecordingIntent.ToggleKeywordSearch -> {
                // Only enabling is gated on cloud access. It is not checked against
                // realtimeEnabled, which is only reported in telemetry.
                if (intent.enabled && !uiState.value.cloudEnabled) return
                uiState.value = uiState.value.copy(keywordSearchEnabled = intent.enabled)
                Telemetry.dispatchEvent(
                    "keyword_search_toggled",
                    mapOf(
                        "enabled" to intent.enabled,
                        "realtime_prerequisite_met" to uiState.value.realtimeEnabled,
                    ),
                )
            }

            is RecordingIntent.TogglePartialSummaries -> {
                if (intent.enabled && !uiState.value.cloudEnabled) return

                if (intent.enabled) {
                    // Falls back to 4 credits when featureCosts has no entry. A null balance
                    // counts as 0 credits.
                    val partialCostCredits = uiState.value.featureCosts["PARTIAL_SUMMARY"] ?: 4
                    val canAfford = meetsThreshold(
                        uiState.value.creditsAvailable ?: 0,
                        partialCostCredits,
                        uiState.value.isUnlimitedCredits,
                    )
                    // When the user can't afford it, the flag is forced off and the method returns
                    // early, so the summary loop never starts.
                    if (!canAfford) {
                        uiState.value = uiState.value.copy(
                            snackbarMessage = UiText.ResourceText(Res.string.snackbar_insufficient_ai_credits),
                            partialSummariesEnabled = false,
                        )
                        Telemetry.dispatchEvent(
                            "partial_summaries_toggled",
                            mapOf(
                                "enabled" to false,
                                "can_afford" to false,
                                "partial_cost_credits" to partialCostCredits,
                            ),
                        )
                        return
                    }
                }

                uiState.value = uiState.value.copy(partialSummariesEnabled = intent.enabled)
                Telemetry.dispatchEvent(
                    "partial_summaries_toggled",
                    mapOf(
                        "enabled" to intent.enabled,
                        "can_afford" to true,
                    ),
                )

                // The summary loop is only started or cancelled while a recording job exists.
                // Otherwise only the flag changes.
                if (sessionId != null) {
                    if (intent.enabled) {
                        startSummaryLoop()
                    } else {
                        summaryJob?.cancel()
                        summaryJob = null
                    }
                }
            }

            is RecordingIntent.RequestManualPartial -> {
                if (sessionId == null) return
                // Ignores the request while a partial is still being generated, so generations
                // don't overlap.
                if (uiState.value.isGeneratingPartial) return

                val nowMs = System.currentTimeMillis()
                val lastGen = uiState.value.lastPartialGeneratedAtMs
                // Manual refreshes are throttled to one per 30,000 ms after the last partial. When
                // no partial has been generated yet, lastGen is null and no wait applies.
                if (lastGen != null && nowMs - lastGen < 30_000L) {
                    // Rounds the remaining wait up so the message never shows zero. With 29,400 ms
                    // elapsed, 600 ms are left, 600 / 1000 = 0, plus 1 gives "1s".
                    val secondsLeft = ((30_000L - (nowMs - lastGen)) / 1000).toInt() + 1
                    uiState.update { it.copy(snackbarMessage = UiText.PlainText("Aguarde ${secondsLeft}s antes de atualizar de novo")) }
                    return
                }

                // updateRecording(true) below runs even when partial summaries are off. Only the
                // loop depends on the flag.
                if (uiState.value.partialSummariesEnabled) {
                    startSummaryLoop()
                }
                viewModelScope.launch {
                    generatePartialSummary(manual = true)
                }
            }

            is RecordingIntent.AskLiveQuestion -> {
                val question = intent.question.trim()
                val ui = uiState.value
                val canAskNow = isSummaryAllowedForText(
                    question,
                    ui.pendingLiveQuestion != null,
                    sessionId,
                    ui.creditsAvailable ?: 0,
                    ui.featureCosts["CHAT_MESSAGE"] ?: 6,
                    ui.isUnlimitedCredits,
                )
                if (!canAskNow) {
                    // The credits snackbar is shown only when the question is non-blank, no
                    // question is pending and a session is active. Other refusals are silent.
                    if (question.isNotBlank() && ui.pendingLiveQuestion == null && sessionId != null) {
                        uiState.update {
                            it.copy(snackbarMessage = UiText.ResourceText(Res.string.snackbar_insufficient_ai_credits))
                        }
                    }
                    return
                }
                // The new job replaces askJob without cancelling any earlier one.
                askJob = viewModelScope.launch {
                    askLiveQuestion(question)
                }
            }

            is RecordingIntent.LiveAskStarted -> {
                // Sends telemetry at most once per liveAskStarted reset, and only while a
                // recording job id exists.
                if (liveAskStarted) return
                val sid = sessionId ?: return
                liveAskStarted = true
                Telemetry.dispatchEvent(
                    "live_ask_started",
                    mapOf(
                        "session_id" to sid,
                        "elapsed_seconds" to elapsedSeconds(),
                    ),
                )
            }

            is RecordingIntent.ToggleSummary -> {
                // Enabling needs premium. Disabling is always allowed.
                if (intent.enabled && !uiState.value.isPremium) return
                uiState.value = uiState.value.copy(summaryEnabled = intent.enabled)
                Telemetry.dispatchEvent(
                    "summary_toggled",
                    mapOf(
                        "enabled" to intent.enabled,
                        "is_premium" to uiState.value.isPremium,
                    ),
                )
            }

            is RecordingIntent.Start -> {
                // A new start clears any leftover auto-finalize banner before the mode check
                // below, so the banner is cleared even if the start is refused.
                if (uiState.value.autoFinalizedReason != null) {
                    uiState.update {
                        it.copy(
                            autoFinalizedReason = null,
                            autoFinalizedDurationSeconds = null,
                        )
                    }
                }
                if (!allowsCloudMode(uiState.value.cpuIncompatible, uiState.value.transcriptionMode)) {
                    println("[RecordVM] Start refused — this CPU cannot run local transcription")
                    return
                }
                startRecording(intent.keywords)
            }

            is RecordingIntent.Stop -> {
                stopRecording()
            }

            is RecordingIntent.DismissAutoFinalizedBanner -> {
                val reason = uiState.value.autoFinalizedReason
                val duration = uiState.value.autoFinalizedDurationSeconds
                uiState.update {
                    it.copy(
                        autoFinalizedReason = null,
                        autoFinalizedDurationSeconds = null,
                    )
                }
                Telemetry.dispatchEvent(
                    "auto_finalized_banner_dismissed",
                    mapOf(
                        "reason" to reason,
                        "duration_seconds" to duration,
                    ),
                )
            }

            is RecordingIntent.ClearSnackbar -> {
                // Despite its name, this intent sets the snackbar to the given message.
                // SetTranscriptionMode uses it to show a message.
                uiState.value = uiState.value.copy(snackbarMessage = intent.message)
            }

            // ── Seleção de dispositivos de áudio ─────────────────────────
            is RecordingIntent.SetMicDevice -> {
                uiState.value = uiState.value.copy(selectedMicDeviceId = intent.deviceId)
                Telemetry.dispatchEvent("mic_device_changed", mapOf("device_id" to intent.deviceId))
            }

            is RecordingIntent.SetSystemDevice -> {
                uiState.value = uiState.value.copy(selectedSystemDeviceId = intent.deviceId)
                Telemetry.dispatchEvent("system_device_changed", mapOf("device_id" to intent.deviceId))
            }

            // ── Audio mode warning DND ────────────────────────────────────
            is RecordingIntent.SetDontShowAudioWarning -> {
                viewModelScope.launch {
                    settings.setDontShowAudioWarning(intent.dontShow)
                }
            }

            // ── Mac DND warning override ──────────────────────────────────
            is RecordingIntent.SetDontShowMacDndWarning -> {
                viewModelScope.launch {
                    settings.setDontShowMacDndWarning(intent.dontShow)
                }
            }

            is RecordingIntent.SetRecordingConsentDontAskAgain -> {
                viewModelScope.launch {
                    settings.setRecordingConsentDontAskAgain(intent.dontAsk)
                }
            }

            // ── Modo de transcrição ───────────────────────────────────────
            is RecordingIntent.SetTranscriptionMode -> {
                // Switching to cloud mode without cloud access shows the premium message and
                // leaves the mode unchanged.
                if (intent.mode == ProcessingLocation.Cloud && !uiState.value.cloudEnabled) {
                    handleIntent(
                        RecordingIntent.ClearSnackbar(
                            UiText.ResourceText(Res.string.premium_required_cloud),
                        ),
                    )
                    return
                }
                uiState.update { it.copy(transcriptionMode = intent.mode) }
                Telemetry.dispatchEvent(
                    "transcription_mode_changed",
                    mapOf(
                        "new_mode" to intent.mode.name,
                        "is_premium" to uiState.value.isPremium,
                    ),
                )
                viewModelScope.launch {
                    // The stored flag is true only when the new mode is Local.
                    settings.setLocalProcessingEnabled(intent.mode == ProcessingLocation.Local)
                }
            }

            is RecordingIntent.UpdateSpeakerName -> {
                val newOverrides = uiState.value.speakerOverrides.toMutableMap()
                // A blank name removes the override, so the speaker goes back to its default
                // label.
                if (intent.name.isBlank()) {
                    newOverrides.remove(intent.speakerId)
                } else {
                    newOverrides[intent.speakerId] = intent.name
                }
                uiState.value = uiState.value.copy(speakerOverrides = newOverrides)

                // Se estivermos gravando, propaga a alteração em segundo plano
                if (systemChannel.streamer != null && uiState.value.isRecording) {
                    viewModelScope.launch(Dispatchers.IO) {
                        SpeakerUpdateSender(newOverrides, this@RecordingViewModel).runTyped(this)
                    }
                }
            }

            is RecordingIntent.OpenMacSettings -> {
                try {
                    // Uses the macOS "open" command with a System Settings URL. Failures are only
                    // printed, never shown in the UI.
                    Runtime.getRuntime().exec(
                        arrayOf("open", "x-apple.systempreferences:com.apple.preference.notifications")
                    )
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            is RecordingIntent.OpenMacScreenRecordingSettings -> {
                try {
                    Runtime.getRuntime().exec(
                        arrayOf("open", "x-apple.systempreferences:com.apple.preference.security?Privacy_ScreenCapture")
                    )
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            is RecordingIntent.DismissScreenRecordingPermissionDialog -> {
                uiState.update {
                    it.copy(showScreenRecordingPermissionDialog = false)
                }
            }

            RecordingIntent.RefreshUsage -> {
                viewModelScope.launch {
                    val account = runCatching { authService.fetchAccount() }.getOrNull()
                    // A null account marks the account as unavailable and leaves the entitlements
                    // from the last successful fetch in place.
                    if (account != null) {
                        UserAccountCollector(this@RecordingViewModel).emit(account)
                    } else {
                        uiState.update {
                            it.copy(accountUnavailable = true)
                        }
                    }
                }
            }
        }
    }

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
                            snackbarMessage = UiText.ResourceText(Res.string.record_preparing_failed),
                        )
                    }
                }
            }
            return
        }

    // 2) LIMIT/GATE BEFORE RECORDING (no modal: snackbar)
    val stateNow = uiState.value
    val requiredCredits = computeRateLimit(stateNow)
    if (requiredCredits > 0) {
        // A missing balance counts as zero credits, so unknown credits fail the threshold unless
        // the plan is unlimited.
        if (!meetsThreshold(stateNow.creditsAvailable ?: 0, requiredCredits, stateNow.isUnlimitedCredits)) {
            val modeResolved = chooseOutputMode(stateNow, stateNow.creditsAvailable ?: 0)
            val snackMsg = when (modeResolved) {
                OutputMode.SUMMARY -> Res.string.snackbar_local_summary_no_credits
                OutputMode.TRANSCRIPTION -> Res.string.snackbar_insufficient_cloud_credits
            }
            // This writes the snapshot taken before the check, replacing the whole state rather
            // than updating it, so any change made to uiState since stateNow was read is
            // overwritten.
            uiState.value = stateNow.copy(snackbarMessage = UiText.ResourceText(snackMsg))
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
                snackbarMessage = UiText.PlainText("Model ${m.name} is missing or invalid. Please download it in Settings.")
            )
            return
        }
    }

    // Initialize the session balance watcher from the state at start.
    val stateForLimits = uiState.value
        // The estimate is kept for the whole session and also reported as
        // session_balance_limit_seconds in the start telemetry.
        balanceSeconds = balanceSecondsFor(stateForLimits)
        limitReason = resolveCapReason(used = balanceSeconds, cap = stateForLimits.planMaxSessionSeconds)
        // 5) Lance la capture dual-channel

        // Telemetry (start): capture config snapshot when recording bootstrapped
        Telemetry.dispatchEvent(
            "recording_started",
            mapOf(
                "transcription_mode" to stateForLimits.transcriptionMode.name,
                "has_realtime" to stateForLimits.realtimeEnabled,
                "has_keyword_search" to stateForLimits.keywordSearchEnabled,
                "has_partial_summaries" to stateForLimits.partialSummariesEnabled,
                "has_summary" to stateForLimits.summaryEnabled,
                "audio_source" to stateForLimits.audioSource.name,
                "selected_local_model" to stateForLimits.selectedLocalModel.key,
                "keywords_count" to transcript.size,
                "is_premium" to stateForLimits.isPremium,
                "session_balance_limit_seconds" to balanceSeconds,
            ),
        )
        // Assigns the new state
        fiveMinuteWarningShown = false
        twoMinuteWarningShown = false
        isStoppingBecauseOutOfFunds = false
        captureDeathHandled = false
        systemAudioGapWarned = false
        silentRecordingWarned = false
        liveAskStarted = false
        selectedAudioSource = stateForLimits.audioSource
        startTimeMillis = System.currentTimeMillis()
        resetTimer()
        CrashReporter.addBreadcrumb(
            category = "record",
            message = "start",
            data = mapOf(
                "mode" to uiState.value.transcriptionMode.name,
                "realtime" to uiState.value.realtimeEnabled,
                "wantSummary" to uiState.value.summaryEnabled,
                "keywords" to transcript.size,
                "localModel" to uiState.value.selectedLocalModel.key,
            ),
        )
        // Timer and level flows are zeroed before isRecording becomes true, so observers never see
        // the last session's values on a recording screen.
        mutableElapsed.value = 0
        levelsState.value = emptyList()
        micLevelsState.value = emptyList()
        uiState.value = uiState.value.copy(
            isRecording = true,
            isStopping = false,
            detections = emptyList(),
            snackbarMessage = null,
            transcripts = emptyList(),
            partialSummaries = emptyList(),
            liveAnswers = emptyList(),
            recordingStartTimeMillis = startTimeMillis,
        )

        // A fresh identifier per session; it is assigned only after every guard has passed, so a
        // rejected start leaves the previous sessionId in place.
        sessionId = UUID.randomUUID().toString()
        transcriptBuffer.clear()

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

    /**
     * Cancels any previous ticker first so only one loop updates elapsed time and limit state at a
     * time.
     */
    private fun restartTicker() {
        tickerJob?.cancel()
        tickerJob = viewModelScope.launch {
            val pollStreak = StallTracker()
            val micPollStreak = StallTracker()
            val recoverStreak = StallTracker()
            val micRecoverStreak = StallTracker()
            while (isActive) {
                val now = System.currentTimeMillis()
                // Truncates to whole seconds; elapsed milliseconds are still published separately
                // below.
                val elapsedSeconds = ((now - startTimeMillis) / 1000).toInt()
                // Stays null when no balance applies, in which case no limit warning or stop is
                // triggered.
                val remainingSeconds =
                    balanceSeconds?.let { it - elapsedSeconds }
                // The warning resolver receives the current flags, which are set below once a
                // warning fires, so each warning is handled on one tick only rather than repeating
                // every second.
                val warnings = resolveLimitWarning(
                    remaining = remainingSeconds,
                    fiveMinuteDismissed = fiveMinuteWarningShown,
                    twoMinuteDismissed = twoMinuteWarningShown,
                    exemptFromStop = isStoppingBecauseOutOfFunds
                )
                if (warnings.showFiveMinutesWarning) {
                    fiveMinuteWarningShown = true
                }
                if (warnings.showTwoMinutesUrgentWarning) {
                    twoMinuteWarningShown = true
                    fiveMinuteWarningShown = true
                }
                if (warnings.shouldStop) {
                    isStoppingBecauseOutOfFunds = true
                }

                mutableElapsed.value = now - startTimeMillis

                val needsSystem = selectedAudioSource in setOf(
                    AudioSource.System,
                    AudioSource.Both
                )
                val needsMic = selectedAudioSource in setOf(AudioSource.Mic, AudioSource.Both)
                val systemPoll = systemChannel.chunkSize

                // Feed the current byte counts of both recorders to their trackers.
                val systemPollStreak = pollStreak.track(systemPoll)
                val micPollCount = micPollStreak.track(micChannel.chunkSize)
                if (canStart(
                    OsDetector.isWindows,
                    systemAudioGapWarned,
                    needsSystem,
                    needsMic,
                    systemPoll,
                    systemPollStreak,
                    micPollCount,
                    SYSTEM_AUDIO_GAP_MIN_SEC
                )
                ) {
                    // Set before starting the segment so the next tick's check sees an upload in
                    // progress and does not start a second one.
                    systemAudioGapWarned = true
                    notifySystemAudioGap(systemPollStreak.toLong(), elapsedSeconds.toLong(), selectedAudioSource)
                }

                // Same for the values the recovery check looks at.
                val systemRecoverStreak = recoverStreak.track(systemChannel.totalMs)
                val micRecoverCount = micRecoverStreak.track(micChannel.totalMs)
                if (shouldSkip(
                    silentRecordingWarned,
                    systemAudioGapWarned,
                    needsMic,
                    needsSystem,
                    micRecoverCount,
                    systemRecoverStreak,
                    SILENT_RECORDING_MIN_SEC
                )
                ) {
                    // Set before finishing so the skip check does not finish the same segment
                    // again on a later tick.
                    silentRecordingWarned = true
                    // The stop position is the larger stop mark of the recorders actually in use;
                    // an unused recorder contributes 0 so it cannot push the position forward.
                    val stoppedAt =
                        max(
                            if (needsMic) micRecoverCount else 0,
                            if (needsSystem) systemRecoverStreak else 0
                        ).toLong()
                    notifySilentRecording(stoppedAt, elapsedSeconds.toLong(), selectedAudioSource)
                }

                val sessionCap = limitReason == LimitReason.PLAN_SESSION_CAP
                if (warnings.showFiveMinutesWarning) {
                    Telemetry.dispatchEvent(
                        "balance_warning_5min",
                        mapOf(
                            "remaining_balance_seconds" to remainingSeconds,
                            "limit_reason" to limitReason?.name
                        )
                    )
                    val message = if (sessionCap) {
                        Res.string.recording_session_limit_warning_five_minutes
                    } else {
                        Res.string.recording_balance_warning_five_minutes
                    }
                    showNotification(message)
                }
                if (warnings.showTwoMinutesUrgentWarning) {
                    Telemetry.dispatchEvent(
                        "balance_warning_2min",
                        mapOf(
                            "remaining_balance_seconds" to remainingSeconds,
                            "limit_reason" to limitReason?.name
                        )
                    )
                    val message = if (sessionCap) {
                        Res.string.recording_session_limit_warning_two_minutes
                    } else {
                        Res.string.recording_balance_warning_two_minutes_urgent
                    }
                    // The balance warning stays on screen until dismissed; the session-cap warning
                    // does not.
                    showNotification(
                        message,
                        sticky = !sessionCap
                    )
                }
                if (warnings.shouldStop) {
                    val message = if (sessionCap) {
                        Res.string.recording_stopped_due_to_session_limit
                    } else {
                        Res.string.recording_stopped_due_to_balance
                    }
                    showNotification(message)
                    // The loop returns right after stopping, so no further ticks run against a
                    // stopped recording.
                    stopRecording()
                    return@launch
                }
                // One-second cadence matches the whole-second elapsed and remaining values
                // computed above.
                delay(1000)
            }
        }
    }

    /** Seconds the cloud balance allows, capped by the session limit; null when not applicable. */
    private fun balanceSecondsFor(state: RecordState): Int? {
        if (state.transcriptionMode != ProcessingLocation.Cloud) {
            return null
        }
        // Without a known balance there is no countdown, so no limit warnings or automatic stop
        // are raised.
        val credits = state.creditsAvailable ?: return null
        // Unlimited plans ignore credits entirely; the session cap alone bounds the recording, and
        // null means no bound.
        if (state.isUnlimitedCredits) {
            return state.planMaxSessionSeconds
        }
        val perMinute = if (state.realtimeEnabled) {
            state.featureCosts["STREAM_PER_MINUTE"] ?: 13
        } else {
            state.featureCosts["BATCH_PER_MINUTE"] ?: 8
        }
        // A zero or negative rate would divide by zero or yield a negative allowance, so only the
        // session cap applies.
        if (perMinute <= 0) {
            return state.planMaxSessionSeconds
        }
        // Example: 100 credits at the default streaming rate of 13 per minute give 100 * 60 / 13 =
        // 461 seconds, then capped by the session limit. Negative credits are clamped to 0
        // seconds.
        return min(
            (credits * 60 / perMinute).coerceAtLeast(0),
            state.planMaxSessionSeconds ?: Int.MAX_VALUE
        )
    }

    /**
     * Handles the death of a capture subprocess: reports it, tells
     * the user and stops the recording.
     */
    private fun onCaptureDied(source: String, throwable: Throwable) {
        // Only the first reported death is handled.
        if (captureDeathHandled) return

        // The flag is set before any reporting or stopping, so a second death reported while this
        // one is handled returns at the check above instead of stopping twice.
        captureDeathHandled = true

        println("[RecordVM] Capture subprocess for '$source' died: ${throwable.message}")

        Telemetry.dispatchEvent(
            "recording_failed",
            buildCaptureDiedReport(
                transcriptionMode = uiState.value.transcriptionMode.name,
                source = source,
                e = throwable,
                deviceId = if (source == "mic") uiState.value.selectedMicDeviceId
                             else uiState.value.selectedSystemDeviceId,
            ),
        )

        // Any source other than "mic" counts as the system track here, while the device id above
        // picks the mic device only for the exact "mic" value.
        val isSystem = source != "mic"
        // A declined permission is only considered for the system track on a Mac; every other
        // death falls through to the generic capture-lost snackbar.
        val isTccDenial = isSystem &&
            uiState.value.isSystemMac &&
            isDeclinedTcc(throwable)

        if (isTccDenial) {
            // The system track died because the permission was denied.
            uiState.update {
                // This flag is shown instead of a snackbar, so the user sees the permission state
                // rather than a transient message.
                it.copy(screenRecordingPermissionLost = true)
            }
        } else {
            val snackbar = if (source == "mic") Res.string.capture_lost_notif_message_mic
                            else Res.string.capture_lost_notif_message_system
            uiState.update {
                it.copy(snackbarMessage = UiText.ResourceText(snackbar))
            }
        }

        // Launched on the view model scope because showNotification suspends on resource lookups
        // while this handler must stay synchronous.
        viewModelScope.launch {
            // A permission denial keeps the notification up for 10 s instead of 5 s, giving the
            // user time to act on it.
            showNotification(
                if (source == "mic") Res.string.capture_lost_notif_message_mic
                else Res.string.capture_lost_notif_message_system,
                longDuration = isTccDenial,
            )
        }

        // The transcriber is told first, then the recording is stopped, so both happen after the
        // UI state is already updated.
        stopRecording()
    }

    private suspend fun notifySystemAudioGap(gapSec: Long, elapsedSec: Long, audioSource: AudioSource) {
        println("[RecordVM] System track silent for ${gapSec}s at ${elapsedSec}s — nudging the user.")
        Telemetry.dispatchEvent(
            "system_audio_gap_warned",
            mapOf(
                "gap_sec" to gapSec,
                "elapsed_sec" to elapsedSec,
                "audio_source" to audioSource.name,
                "transcription_mode" to uiState.value.transcriptionMode.name,
                "system_bytes_captured" to systemChannel.chunkSize,
            ),
        )
        // In-app snackbar.
        uiState.update {
            // The snackbar is set before the OS notification is attempted, so the in-app warning
            // appears even when the notification fails or is not allowed.
            it.copy(snackbarMessage = UiText.ResourceText(Res.string.system_audio_gap_notif_message))
        }
        // OS-level notification, only when the sender allows it.
        runCatching {
            val title = getString(Res.string.system_audio_gap_notif_title)
            val message = getString(Res.string.system_audio_gap_notif_message)
            if (notificationSender.isAvailable()) {
                notificationSender.send(title, message, 5000L, false)
            }
        }.onFailure { err ->
            println("[RecordVM] Failed to emit system-audio-gap notification: ${err.message}")
        }
    }

    private suspend fun notifySilentRecording(silentSec: Long, elapsedSec: Long, audioSource: AudioSource) {
        println("[RecordVM] No audio above the noise floor for ${silentSec}s at ${elapsedSec}s — nudging the user.")
        Telemetry.dispatchEvent(
            "silent_recording_warned",
            mapOf(
                "silent_sec" to silentSec,
                "elapsed_sec" to elapsedSec,
                "audio_source" to audioSource.name,
                "transcription_mode" to uiState.value.transcriptionMode.name,
                "mic_bytes_captured" to micChannel.chunkSize,
                "system_bytes_captured" to systemChannel.chunkSize,
            ),
        )
        // The in-app snackbar is always set; the OS notification below is skipped when the sender
        // refuses.
        uiState.update {
            it.copy(snackbarMessage = UiText.ResourceText(Res.string.silent_recording_notif_message))
        }
        runCatching {
            val title = getString(Res.string.silent_recording_notif_title)
            val message = getString(Res.string.silent_recording_notif_message)
            if (notificationSender.isAvailable()) {
                notificationSender.send(title, message, 5000L, false)
            }
        }.onFailure { err ->
            println("[RecordVM] Failed to emit silent-recording notification: ${err.message}")
        }
    }

    /**
     * Shows a notification titled with the app name; [longDuration]
     * keeps it up for 10 s instead of 5 s, [sticky] until dismissed.
     */
    internal suspend fun showNotification(message: StringResource, longDuration: Boolean = false, sticky: Boolean = false) {
        try {
            val title = getString(Res.string.app_name)
            val text = getString(message)
            if (notificationSender.isAvailable()) {
                // Durations are in milliseconds: 10000 for long, 5000 otherwise.
                notificationSender.send(title, text, if (longDuration) 10000L else 5000L, sticky)
            }
        } catch (e: Exception) {
            // Any failure is printed and swallowed, so a notification problem never propagates
            // into the capture-death handling.
            e.printStackTrace()
        }
    }

    private fun startCapture(
        mode: Int, cfg: CaptureSession, labels: List<String>, dev: String?, startOffsetMs: Long?,
    ) {
        // Reset the per-capture counters so values from an earlier run do not leak in.
        cfg.chunkSize = 0L; cfg.lastSegmentTime = -1L; cfg.totalMs = 0L

        // "default" and an empty name both become null, which leaves device choice to
        // AudioCapture.
        val exactMic: String? = dev?.takeIf { it != "default" && it.isNotEmpty() }

        val dir = AppDirs.getRecordingsDir()

        // Usaremos este mismo nombre para el archivo de audio
        val fileName = if (sessionId != null) "session_${sessionId}_${cfg.label}.ogg"
        else "rec_${System.currentTimeMillis()}_${cfg.label}.ogg"

        val outFile = File(dir, fileName).absolutePath

        val result = AudioCapture.startCapture(mode, exactMic, outFile)

        result.getOrNull()?.let { handle ->
            cfg.handle = handle
            cfg.job = viewModelScope.launch {
                // Sondea el formato del stream; solo espera cuando todavía no hay uno válido
                var format: AudioFormat? = null
                // Poll for up to 200 × 10 ms, about 2 s, before giving up on the stream format. A
                // format with a zero sample rate or zero channels does not count as ready.
                repeat(200) {
                    val probed = AudioCapture.getAudioFormat(handle).getOrNull()
                    if (probed != null && probed.sampleRate > 0 && probed.channels > 0) {
                        format = probed
                        return@repeat
                    }
                    kotlinx.coroutines.delay(10)
                }
                // Without a usable format the streamer cannot be configured, so the capture is
                // finished and nothing is read.
                val realFormat = format ?: run {
                    uiState.value = uiState.value.copy(
                        snackbarMessage = UiText.ResourceText(Res.string.error_stream_info_unavailable)
                    )
                    finishCapture(cfg)
                    return@launch
                }
                // When no session is set, each channel makes its own random id, so mic and system
                // do not share it.
                val activeSid = sessionId ?: UUID.randomUUID().toString()

                val speakerUpdates = uiState.value.realtimeEnabled &&
                    uiState.value.transcriptionMode == ProcessingLocation.Cloud &&
                    cfg.label == "system"
                val useLabels = speakerUpdates && uiState.value.keywordSearchEnabled && cfg.label == "system"
                val cloudSystemAudio = isCloudSystemAudio(
                    uiState.value.transcriptionMode,
                    uiState.value.audioSource,
                    uiState.value.realtimeEnabled,
                )
                // Cloud system-audio sessions are uploaded when recording ends instead of
                // streamed. The system channel therefore feeds no live audio.
                val uploadAtEnd = cloudSystemAudio && cfg.label == "system"
                val micUploadAtEnd = cloudSystemAudio && cfg.label == "mic"
                val feedLive = !uploadAtEnd
                val streamLive = shouldStreamLive(uiState.value.transcriptionMode, micUploadAtEnd)

                // Token, key and prompt lookups are only done when streaming live. A failure in
                // any of them becomes null rather than aborting the capture.
                val accessToken = if (streamLive) {
                    runCatching { authService.getAccessToken() }.getOrNull()
                } else null
                val apiKey = if (streamLive) {
                    apiKeyProvider?.let { provider -> runCatching { provider.apiKey() }.getOrNull() }
                } else null
                // No context prompt is stored, so none is sent.
                val contextPrompt: String? = null

                if (streamLive) {
                    val streamLabels = if (useLabels) labels else emptyList()
                    // Formatting is always off in Local mode.
                    val formatting = if (uiState.value.transcriptionMode == ProcessingLocation.Local) false
                    else uiState.value.formattingEnabled
                    val language = uiState.value.language ?: Locale.getDefault().toLanguageTag()
                    // Local always includes the mic. Cloud includes it only when the source is Mic
                    // or Both, and any other mode never does.
                    val includeMic = if (uiState.value.transcriptionMode == ProcessingLocation.Local) {
                        true
                    } else if (uiState.value.transcriptionMode == ProcessingLocation.Cloud) {
                        setOf(AudioSource.Mic, AudioSource.Both).contains(uiState.value.audioSource)
                    } else {
                        false
                    }
                    val modeName = if (uiState.value.transcriptionMode == ProcessingLocation.Cloud) "cloud" else "local"
                    // Formatting, language, mic inclusion, mode and API key have no field on the
                    // start frame; they are logged only.
                    println("[RecordVM] ${cfg.label} live: mode=$modeName formatting=$formatting language=$language includeMic=$includeMic apiKey=${apiKey != null}")
                    cfg.streamer = LiveStreamClient.start(
                        scope = this,
                        source = cfg.label,
                        sampleRate = realFormat.sampleRate,
                        channels = realFormat.channels,
                        sessionId = activeSid,
                        keywords = streamLabels,
                        onKeyword = { label, text -> onSegmentReceived(cfg, label, text) },
                        speakerIdentification = speakerUpdates,
                        asrPrompt = contextPrompt,
                        token = accessToken,
                        onError = { message -> onSocketError(uploadAtEnd, cfg, message) },
                        onTranscript = if (speakerUpdates) { speakers, isFinal -> onSpeakersUpdate(cfg, speakers, isFinal) } else null,
                        onAutoFinalized = { reason, elapsedMs -> onSessionFinalized(reason, elapsedMs) },
                        captureTimeMs = startOffsetMs,
                    )
                }

                val buf = ByteArray(65536)
                var lastUiUpdate = 0L
                try {
                    var totalFrames = 0L
                    while (isActive) {
                        val readStartNanos = System.nanoTime()

                        // Leemos los bytes del stream de captura
                        val read = AudioCapture.readChunk(handle, buf)
                        // Only a closed capture stream ends the loop. Any other read failure
                        // counts as 0 bytes and is retried after 5 ms.
                        val closed = read.exceptionOrNull() as? CaptureStreamClosedException
                        if (closed != null) {
                            onCaptureDied(cfg.label, closed)
                            break
                        }
                        val bytesRead = read.getOrElse { 0 }

                        if (bytesRead <= 0) {
                            kotlinx.coroutines.delay(5)
                            continue
                        }

                        totalFrames += 1L
                        cfg.chunkSize += bytesRead
                        // Record the elapsed time of the last chunk that carried audio.
                        cfg.lastSegmentTime = mutableElapsed.value

                        if (feedLive) {
                            // Los fallos del envío en vivo no detienen la captura
                            runCatching { cfg.streamer?.send?.invoke(buf, bytesRead) }
                        }

                        val nowMs = System.currentTimeMillis()
                        // Levels are computed at most about once every 40 ms, roughly 25 times a
                        // second, rather than for every chunk read.
                        if (nowMs - lastUiUpdate > 40) {
                            lastUiUpdate = nowMs
                            // RMS de las muestras PCM de 16 bits little-endian del bloque
                            var sum = 0.0
                            var count = 0
                            for (i in 0 until bytesRead step 2) {
                                if (i + 1 < bytesRead) {
                                    // Rebuild each 16-bit little-endian sample: mask the low byte
                                    // to 0..255, and let the shifted high byte keep its sign.
                                    // toShort folds the result into -32768..32767. For example,
                                    // bytes 0x00, 0x80 give -32768.
                                    val sample = ((buf[i].toInt() and 0xff) or (buf[i + 1].toInt() shl 8)).toShort()
                                    sum += (sample * sample).toDouble()
                                    count++
                                }
                            }
                            if (count > 0) {
                                // Dividing by 32768 scales the RMS to roughly 0..1. A block of
                                // samples that all equal ±3277 gives an rms of about 0.1.
                                val rms = (sqrt(sum / count) / 32768.0).toFloat()
                                // Only blocks above this threshold add to totalMs. It grows by 1
                                // per sampled block, not by the block's duration.
                                if (rms >= 0.005f) {
                                    cfg.totalMs += 1L
                                }
                                // The square root lifts quiet signals so the meter moves visibly,
                                // and the clamp caps loud ones. For example, rms 0.04 gives sqrt
                                // 0.2 times 1.5, which is 0.3, and an rms of 0.5 or more clamps to
                                // 1.0.
                                val level = (sqrt(rms) * 1.5f).coerceIn(0.0f, 1.0f)
                                // In mode 0 with both sources, mic levels go to their own meter,
                                // which keeps the last 30 values. Every other case uses the main
                                // meter, which keeps 60.
                                if (mode == 0 && uiState.value.audioSource == AudioSource.Both) {
                                    val list = micLevelsState.value + level
                                    micLevelsState.value = if (list.size > 30) list.takeLast(30) else list
                                } else {
                                    val list = levelsState.value + level
                                    levelsState.value = if (list.size > 60) list.takeLast(60) else list
                                }
                            }
                        }
                    }
                } finally {
                    try {
                        cfg.streamer?.let { streamer ->
                            launch { streamer.stop(null) }
                        }
                    } catch (e: Throwable) {
                        // Los errores al cerrar el streamer se ignoran
                    }
                    // Cleared after the loop ends so nothing feeds audio to a closed streamer.
                    cfg.streamer = null
                }
            }
        } ?: run {
            // Prefer the error's own message and fall back to the generic resource text.
            val msg = result.exceptionOrNull()?.message
            uiState.value = uiState.value.copy(
                isStarting = false,
                snackbarMessage = if (msg != null) UiText.PlainText(msg) else UiText.ResourceText(Res.string.error_capture_start)
            )
            Telemetry.dispatchEvent(
                "recording_failed",
                mapOf(
                    "transcription_mode" to uiState.value.transcriptionMode.name,
                    "phase" to "audio_capture_start",
                    "error_class" to (result.exceptionOrNull()?.let { it::class.simpleName } ?: "Unknown"),
                    "error_detail" to result.exceptionOrNull()?.message?.takeLast(600)
                )
            )
            // Nothing is captured when no channel holds a handle and none starts after this one.
            if (micChannel.handle == null && systemChannel.handle == null &&
                !(cfg === micChannel && uiState.value.audioSource == AudioSource.Both)
            ) stopRecording()
        }
    }

    private fun publishSpeakers() {
        uiState.value = uiState.value.copy(transcripts = transcriptBuffer.snapshot())
    }

    private fun onSpeakersUpdate(cfg: CaptureSession, speakers: List<TranscriptSegmentDto>, isFinal: Boolean) {
        // Speaker lists only matter for the system channel. The UI is republished only when the
        // tracker reports a change.
        if (cfg.label == "system" && transcriptBuffer.addSegments(speakers, isFinal)) {
            publishSpeakers()
        }
    }

    private fun onSegmentReceived(cfg: CaptureSession, label: String, text: String) {
        // Detections come only from the system channel.
        if (cfg.label != "system") return
        // -1 stands for "no transcript yet", so no speaker is known.
        val lastSpeaker = uiState.value.transcripts.lastOrNull()?.speakerId ?: -1
        val transcriptText = text.trim()
        val last = uiState.value.detections.lastOrNull()
        // Evita repetir la misma detección consecutiva
        if (last == null || last.keyword != label || last.phrase != transcriptText) {
            val list = uiState.value.detections + Detection(label, transcriptText, lastSpeaker)
            // Keep the newest 100 detections.
            val capped = if (list.size > 100) list.takeLast(100) else list
            uiState.value = uiState.value.copy(detections = capped)
        }
    }

    private fun onSocketError(uploadAtEnd: Boolean, cfg: CaptureSession, message: String) {
        when (mapErrorKind(message, uiState.value.transcriptionMode,
            uploadAtEnd, uiState.value.autoFinalizedReason != null)) {
            ErrorKind2.QUOTA_EXCEEDED -> {
                Telemetry.dispatchEvent("recording_failed", mapOf(
                    "transcription_mode" to uiState.value.transcriptionMode.name,
                    "phase" to "websocket",
                    "error_class" to "QUOTA_EXCEEDED"
                ))
                uiState.update { it.copy(snackbarMessage = UiText.ResourceText(Res.string.snackbar_quota_exceeded)) }
                handleIntent(RecordingIntent.RefreshUsage)
                stopRecording()
            }
            ErrorKind2.MAX_CONCURRENT_SESSIONS -> {
                Telemetry.dispatchEvent("recording_failed", mapOf(
                    "transcription_mode" to uiState.value.transcriptionMode.name,
                    "phase" to "websocket",
                    "error_class" to "MAX_CONCURRENT_SESSIONS"
                ))
                uiState.update { it.copy(snackbarMessage = UiText.ResourceText(Res.string.snackbar_max_concurrent_sessions)) }
                stopRecording()
            }
            // Auto-finalised sessions report this kind; it is ignored and recording continues.
            ErrorKind2.SUPPRESS_AUTO_FINALIZED -> Unit
            ErrorKind2.NON_FATAL -> {
                println("[RecordVM] WS error non-fatal (mode=${uiState.value.transcriptionMode}, uploadAtEnd=$uploadAtEnd): $message")
                // Dropping the streamer stops live sends, since the read loop calls it through a
                // null check, while capture and the local file keep going.
                cfg.streamer = null
            }
            ErrorKind2.FATAL -> {
                Telemetry.dispatchEvent("recording_failed", mapOf(
                    "transcription_mode" to uiState.value.transcriptionMode.name,
                    "phase" to "websocket",
                    "error_class" to if (message.isBlank()) "websocket_unknown" else "websocket_error"
                ))
                // A blank message falls back to the generic websocket text.
                uiState.value = uiState.value.copy(snackbarMessage = if (message.isBlank()) UiText.ResourceText(Res.string.error_websocket) else UiText.PlainText(message))
                stopRecording()
            }
        }
    }

    /**
     * The server ended the session. Keep its reason and elapsed time, tell the user by a system
     * notification, refresh the history so the new entry appears, and stop locally.
     */
    private fun onSessionFinalized(reason: String, elapsedMs: Long) {
        uiState.update { it.copy(autoFinalizedReason = reason, autoFinalizedDurationSeconds = elapsedMs / 1000) }
        viewModelScope.launch { UploadSizeHandler(this@RecordingViewModel)(this) }
        viewModelScope.launch { historyRepository.refresh() }
        stopRecording()
    }

    /**
     * Stop recording: finalize OGG, upload cloud audio if needed, optionally enqueue local path, reset UI.
     */
    fun stopRecording() {
        viewModelScope.launch(Dispatchers.IO) {
            // Track telemetry before we reset timer; clearing the flag resets it on another thread.
            val durationMs = mutableElapsed.value
            // Clear the recording flag first
            RecordingState.setRecording(false)

            // Session id and overrides are read into locals here; the id is taken and cleared in
            // one step so only one stop handles the session, and the overrides are cleared in the
            // final UI state reset.
            val sessionID = synchronized(this@RecordingViewModel) { sessionId.also { sessionId = null } }
            val speakerOverrides = uiState.value.speakerOverrides

            // Persist any on-device speaker names before the session ends.
            if (sessionID != null && speakerOverrides.isNotEmpty() &&
                uiState.value.transcriptionMode != ProcessingLocation.Local
            ) {
                // Any failure while encoding or saving is swallowed so the stop sequence always
                // goes on to finalize audio and reset the UI.
                try {
                    val json = Json.Default.encodeToString(
                        MapSerializer(Int.serializer(), String.serializer()),
                        speakerOverrides,
                    )
                    historyRepository.updateSpeakers(sessionID, json)
                        .collect { /* best-effort */ }
                } catch (_: Exception) {
                    // Non-critical — overrides will not persist but the session continues.
                }
            }

            // This copy keeps the id after sessionId is set to null, and everything
            // below keys file names and queue entries on it.
            val wasRecordingId = sessionID

            // Whole seconds, truncated: 1999 ms gives 1 and 2000 ms gives 2; a negative elapsed
            // value is clamped to 0.
            val durationSeconds = (durationMs / 1000L).coerceAtLeast(0L)
            // With no active session id, no recording_stopped event is sent.
            if (wasRecordingId != null) {
                val transcriptionMode = uiState.value.transcriptionMode
                val audioSource = selectedAudioSource
                val audioStats = buildAudioStats(
                    audioSource == AudioSource.Mic || audioSource == AudioSource.Both,
                    micChannel.chunkSize,
                    micChannel.lastSegmentTime,
                    audioSource == AudioSource.System || audioSource == AudioSource.Both,
                    systemChannel.chunkSize,
                    systemChannel.lastSegmentTime
                )
                Telemetry.dispatchEvent(
                    event = "recording_stopped",
                    properties = mapOf(
                        "duration_ms" to durationMs,
                        "duration_seconds" to durationSeconds,
                        "transcription_mode" to transcriptionMode.name,
                        "audio_source" to audioSource.name,
                        "was_cloud_mode" to (transcriptionMode == ProcessingLocation.Cloud),
                        "transcript_segment_count" to uiState.value.transcripts.size,
                        "speaker_overrides_count" to speakerOverrides.size,
                        "stopped_by_balance" to isStoppingBecauseOutOfFunds,
                        "limit_reason" to limitReason?.name
                    ) + audioStats
                )
            }

            // Mark both captures stopped.
            AudioCapture.markStopped(
                micChannel.handle,
                systemChannel.handle,
            )

            // Finalize mic and system audio streams
            CallbackCanceller(micChannel, durationSeconds).runTyped(this)
            // Both channels are finalized before the file checks below, which depend on the OGG
            // files existing with a nonzero length.
            CallbackCanceller(systemChannel, durationSeconds).runTyped(this)

            // Background jobs and per-session fields are cleared after finalizing, so nothing else
            // keeps running against the session that just ended.
            tickerJob?.cancel()
            tickerJob = null
            summaryJob?.cancel()
            summaryJob = null
            sessionId = null
            resetTimer()
            limitReason = null
            if (wasRecordingId != null) {
                val recordingsDir = AppDirs.getRecordingsDir()
                val sysFile = File(recordingsDir, "session_${wasRecordingId}_system.ogg")
                // With both sources the mic also picks up the system audio from the speakers; the
                // engine's echo canceller takes it out against the system track (the mic stays as
                // recorded when either track is empty or the canceller fails).
                val micFile = File(recordingsDir, "session_${wasRecordingId}_mic.ogg").let { mic ->
                    if (uiState.value.audioSource == AudioSource.Both) AecRunner(mic, sysFile) ?: mic else mic
                }
                val mode = uiState.value.transcriptionMode
                val source = uiState.value.audioSource
                // Cloud + Mic/Both: the mic recording is processed at stop.
                val appendToOpenOnStop =
                    mode == ProcessingLocation.Cloud &&
                        (source == AudioSource.Mic || source == AudioSource.Both)
                val useSystemAtStop = isCloudSystemAudio(
                    transcriptionMode = mode,
                    audioSource = source,
                    realtimeEnabled = uiState.value.realtimeEnabled,
                )
                // For Both, whether the mic file has content decides the route: empty mic sends
                // system audio to the upload queue, non-empty mic goes through the mic path below.
                val micHasAudio = micFile.exists() && micFile.length() > 0

                // System audio is queued for upload only for System, or for Both when the mic
                // produced nothing, and only if the system file is non-empty.
                if (useSystemAtStop &&
                    (source == AudioSource.System ||
                        (source == AudioSource.Both && !micHasAudio)) &&
                    sysFile.exists() && sysFile.length() > 0
                ) {
                    val language = uiState.value.finalSummaryLanguage
                        ?: Locale.getDefault().toLanguageTag()
                    systemAudioUploadQueue.enqueue(wasRecordingId, language)
                }

                val fileToProcess: File?
                val appendedAudioFiles: List<File>
                // In Cloud with Mic or Both only the mic file is processed here and nothing is
                // appended; a missing or empty mic file leaves fileToProcess null.
                if (appendToOpenOnStop) {
                    fileToProcess = micFile.takeIf { it.exists() && it.length() > 0 }
                    appendedAudioFiles = emptyList()
                } else {
                    // In other cases the system file is preferred, the mic file is the fallback,
                    // and whichever of the two was not chosen is appended if it has content.
                    fileToProcess = if (sysFile.exists() && sysFile.length() > 0) sysFile
                    else if (micFile.exists() && micFile.length() > 0) micFile else null
                    appendedAudioFiles = listOfNotNull(
                        if (fileToProcess == sysFile && micFile.exists() && micFile.length() > 0) micFile else null,
                        if (fileToProcess == micFile && sysFile.exists() && sysFile.length() > 0) sysFile else null,
                    )
                }

                // Cloud + Both still needs mic queued at stop (system finishes at backend).
                val cloudBothSystemAtStop =
                    useSystemAtStop &&
                        source == AudioSource.Both &&
                        micHasAudio

                // Cloud with System only never enters this block, because its audio goes through
                // the upload queue alone.
                if (fileToProcess != null && (mode == ProcessingLocation.Local || appendToOpenOnStop)) {
                    // Cloud plus Both with mic audio: the mic is queued without a summary and with
                    // finalizeContextOnly set, and the system side is left to the upload queue.
                    if (cloudBothSystemAtStop) {
                        println(
                            "[RecordVM] Cloud+Both upload-at-end: mic \u2192 local Whisper \u2192 system upload " +
                                "(session $wasRecordingId)"
                        )
                        // An enqueue failure is only logged, so the UI reset below still runs.
                        try {
                            val language = uiState.value.finalSummaryLanguage
                                ?: Locale.getDefault().toLanguageTag()
                            EnqueueSessionCoroutine.enqueueSession(
                                store = jobStore,
                                sessionId = wasRecordingId,
                                file = fileToProcess,
                                generateSummary = false,
                                localModelId = uiState.value.selectedLocalModel.id,
                                language = language,
                                extraFiles = emptyList(),
                                preferLocalOnly = false,
                                systemUploadAtEnd = true,
                            )
                        } catch (e: Exception) {
                            println("[RecordVM] Failed to enqueue mic for upload-at-end: ${e.message}")
                        }
                    } else if (mode == ProcessingLocation.Local) {
                        // Every value the staging needs is copied into a local first, because the
                        // UI state is reset before the launched coroutine may run.
                        val sessionLanguage = uiState.value.finalSummaryLanguage
                            ?: Locale.getDefault().toLanguageTag()
                        val audioSourceName = uiState.value.audioSource.name
                        val speakerNames = speakerOverrides.entries.associate { (speaker, name) ->
                            speaker.toString() to name
                        }
                        val startedAtMs = startTimeMillis
                        val wantsSummary = uiState.value.summaryEnabled
                        println(
                            "[RecordVM] Local mode: staging session $wasRecordingId " +
                                    "(${fileToProcess.name}, wantSummaryOnSync=$wantsSummary)"
                        )
                        // Staging runs in its own coroutine so it does not hold up the rest of the
                        // stop sequence.
                        viewModelScope.launch {
                            LocalSessionCreator(
                                viewModel = this@RecordingViewModel,
                                localId = wasRecordingId,
                                audioFile = fileToProcess,
                                fileName = fileToProcess.name,
                                language = sessionLanguage,
                                segments = appendedAudioFiles,
                                startMillis = startedAtMs,
                                durationMillis = durationMs,
                                source = audioSourceName,
                                metadata = speakerNames,
                                pinned = wantsSummary,
                            )(this)
                        }
                    } else {
                        // Reaching this branch in Cloud with Both means the mic file is non-empty,
                        // so it is sent append-only and no summary is requested on sync.
                        val appendOnly = mode == ProcessingLocation.Cloud && source == AudioSource.Both
                        val summaryEnabledOnSync = !appendOnly && uiState.value.summaryEnabled
                        val extraDebug = if (appendedAudioFiles.isNotEmpty()) {
                            " + ${appendedAudioFiles.map { it.name }}"
                        } else {
                            " (mode=$mode source=$source appendOnly=$appendOnly)"
                        }
                        println(
                            "[RecordVM] Enqueuing local audio for background processing: " +
                                "${fileToProcess.name}$extraDebug"
                        )
                        try {
                            val language = uiState.value.finalSummaryLanguage
                                ?: Locale.getDefault().toLanguageTag()
                            EnqueueSessionCoroutine.enqueueSession(
                                store = jobStore,
                                sessionId = wasRecordingId,
                                file = fileToProcess,
                                generateSummary = summaryEnabledOnSync,
                                localModelId = uiState.value.selectedLocalModel.id,
                                language = language,
                                extraFiles = appendedAudioFiles,
                                preferLocalOnly = appendOnly,
                            )
                        } catch (e: Exception) {
                            println("[RecordVM] Failed to enqueue: ${e.message}")
                        }
                    }
                } else if (mode == ProcessingLocation.Local || appendToOpenOnStop) {
                    println(
                        "[RecordVM] Error: OGG file not found for processing " +
                            "(Session $wasRecordingId, mode=$mode, source=$source)"
                    )
                    // Local mode with no usable audio still stages a failure record, so the
                    // session is kept with its timing and source.
                    if (mode == ProcessingLocation.Local) {
                        val audioSourceName = uiState.value.audioSource.name
                        val startedAtMs = startTimeMillis
                        viewModelScope.launch {
                            LocalCaptureFailureRecorder(
                                viewModel = this@RecordingViewModel,
                                localId = wasRecordingId,
                                startMillis = startedAtMs,
                                durationMillis = durationMs,
                                source = audioSourceName,
                            )(this)
                        }
                    }
                }
            }
            
            // Read before the UI reset and used both to flag isAwaitingBalance and to decide
            // whether to notify BalanceWatcher.
            val wasCloudMode = uiState.value.transcriptionMode == ProcessingLocation.Cloud
            CrashReporter.addBreadcrumb(
                category = "record",
                message = "stop",
                data = mapOf("mode" to uiState.value.transcriptionMode.name, "durationMs" to durationMs)
            )

            micLevelsState.value = emptyList()
            levelsState.value = emptyList()
            // Reset the session part of the UI state.
            uiState.value = uiState.value.copy(
                isRecording = false,
                speakerOverrides = emptyMap(),
                transcripts = emptyList(),
                liveAnswers = emptyList(),
                isAwaitingBalance = wasCloudMode,
            )

            // The balance watcher is notified only for Cloud sessions, matching the
            // isAwaitingBalance flag set just above.
            if (wasCloudMode) {
                viewModelScope.launch {
                    BalanceWatcher(this@RecordingViewModel).runTyped(this)
                }
            }
        }
    }


    
    /**
     * Clears the elapsed timer.
     */
    private fun resetTimer() {
        mutableElapsed.value = 0L
    }

    private fun startSummaryLoop() {
        // Cancels any earlier loop first so two loops never summarize the same session at once.
        summaryJob?.cancel()
        summaryJob = viewModelScope.launch {
            while (true) {
                delay(partialSummaryIntervalMs)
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
        if (!manual && !uiState.value.partialSummariesEnabled) return
        val sid = sessionId ?: return
        // Takes only segments not yet sent, so each summary covers new transcript and an empty
        // drain means nothing changed since the last chunk.
        val segments = transcriptBuffer.drainUnsent()
        // With nothing new, an automatic run returns silently, while a manual one tells the user
        // there is no new content.
        if (segments.isEmpty()) {
            if (manual) uiState.update {
                it.copy(
                    partialSummaryBanner = UiText.ResourceText(Res.string.snackbar_partial_no_new_content),
                )
            }
            return
        }
        uiState.update { it.copy(isGeneratingPartial = true) }
        try {
            // Segments are taken in order, so the first start and last end bound the chunk's audio
            // range.
            val audioStart = segments.first().startTime
            // The chunk ends where the last segment ends, or where it starts if it has no end time.
            val audioEnd = segments.last().let { it.endTime ?: it.startTime }
            // Remembers where this chunk's audio ends, in the same units as the segment times.
            captureHandle = audioEnd
            val text = formatTranscript(segments)
            val language = uiState.value.contextSummaryLanguage ?: Locale.getDefault().toLanguageTag()
            when (val result = historyRepository.fetchPartialSummary(sid, language, audioStart, audioEnd, text)) {
                is Outcome.Success -> {
                    uiState.update {
                        it.copy(
                            partialSummaries = it.partialSummaries + result.data,
                            lastPartialGeneratedAtMs = System.currentTimeMillis(),
                        )
                    }
                    Telemetry.dispatchEvent(
                        "partial_summary_generated",
                        mapOf(
                            "session_id" to sid,
                            "chunk_segment_count" to segments.size,
                            "audio_start_ms" to audioStart,
                            "audio_end_ms" to audioEnd,
                            "language" to uiState.value.contextSummaryLanguage,
                            "trigger" to if (manual) "manual" else "auto",
                            "outcome" to "success",
                        ),
                    )
                }
                is Outcome.Error -> {
                    println(
                        "[RecordVM] Partial summary failed for session=$sid " +
                            "(chunk=${segments.size} segments, " +
                            "audioRange=$audioStart..${audioEnd}ms, kind=${result.kind})",
                    )
                    if (result.kind == ErrorKind.QuotaExceeded) {
                        // Out of AI credits: stop the loop, turn partial summaries off and show the message.
                        summaryJob?.cancel()
                        summaryJob = null
                        uiState.update {
                            it.copy(
                                partialSummaryBanner = UiText.ResourceText(Res.string.snackbar_insufficient_ai_credits),
                                partialSummariesEnabled = false,
                            )
                        }
                    } else if (manual) {
                        uiState.update {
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
                is Outcome.Loading -> Unit
            }
        } finally {
            // Runs even when the fetch throws, so the generating flag never stays set after a
            // failed call.
            uiState.update { it.copy(isGeneratingPartial = false) }
        }
    }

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
        val transcriptContext = app.ui.formatTranscript(grounding, uiState.value.speakerOverrides)
        // Captured before the request so the answer records how many partial summaries existed
        // when it was asked, not when it returned.
        val partialsBefore = uiState.value.partialSummaries.size
        try {
            when (val result = questionService.sendMessage(s, question, transcriptContext)) {
                is Outcome.Success -> {
                    uiState.update {
                        it.copy(
                            liveAnswers = it.liveAnswers + LiveAnswer(
                                id = result.data.id,
                                question = question,
                                answer = result.data.content,
                                creditCost = it.featureCosts["CHAT_MESSAGE"] ?: 6,
                                afterPartialCount = partialsBefore,
                                createdAtMs = System.currentTimeMillis(),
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
}

/**
 * Refreshes the user account while waiting for its credit balance to change.
 *
 * @property viewModel The view model whose repository and UI state are used.
 */
private class BalanceWatcher(private val viewModel: RecordingViewModel) {

    /**
     * The signed-in user's credit balance, or `null` when there is no user or credit meter.
     */
    private fun balance(): Int? = viewModel.authService.account.value
        ?.credits?.remaining

    /**
     * Refreshes the account every 500 ms until the balance differs from its starting value or
     * 15 seconds have elapsed, clears [RecordState.isAwaitingBalance], then keeps
     * refreshing every 4 seconds for one more minute.
     *
     * @param scope The scope whose cancellation ends both loops.
     */
    suspend fun runTyped(scope: CoroutineScope) {
        // The baseline is read before the first refresh. A null balance is a value too, so going
        // from null to a number counts as a change.
        val lastBal = balance()
        // The 15-second limit is measured from this start time, not from each pass.
        val lastRefresh = System.currentTimeMillis()

        while (scope.isActive) {
            try {
                viewModel.authService.refreshAccount()
            } catch (_: Throwable) {
                // A failed refresh is retried on the next pass.
            }

            val bal = balance()
            val now = System.currentTimeMillis()
            // Two nulls compare equal, so a missing user on both reads keeps waiting.
            val changed = bal != lastBal

            // Stop waiting once the balance moved or 15 seconds have passed.
            if (changed || now - lastRefresh > 15_000) {
                break
            }

            delay(500)
        }
        // This runs whether the loop ended on a change, on the 15-second limit or because the
        // scope stopped being active.
        viewModel.uiState.update { it.copy(isAwaitingBalance = false) }

        try {
            // The extra minute is counted from the end of the waiting phase, not from the start of
            // the method.
            val loopStart = System.currentTimeMillis()
            while (scope.isActive && System.currentTimeMillis() - loopStart < 60_000) {
                // The delay comes before each refresh, so the first background refresh happens 4
                // seconds after the flag is cleared.
                delay(4000)
                viewModel.authService.refreshAccount()
            }
        } catch (_: Throwable) {
            // Background refreshing ends at the first failure.
        }
    }
}

/**
 * Invokes a transport's stop callback with the given value.
 *
 * @property transport The transport exposing the callback.
 * @property value The value passed to the callback.
 */
private class CallbackInvoker(private val transport: LiveStreamClient.Streamer, private val value: Long?) {

    /**
     * Invokes the stop callback and returns once it completes.
     */
    suspend fun runTyped(scope: CoroutineScope) {
        transport.stop(value)
    }
}

/**
 * Tears down a capture session, first asking its transport to stop through the stop callback.
 *
 * @property capture The session to tear down; its transport, job and handle are cleared.
 * @property timeoutArg The value passed to the stop callback.
 */
private class CallbackCanceller(private val capture: CaptureSession, private val timeoutArg: Long?) {

    /**
     * Invokes the stop callback (tolerating failures or timeouts), then cancels the job and
     * closes the handle.
     */
    suspend fun runTyped(scope: CoroutineScope) {
        val streamer = capture.streamer
        // The field is cleared before stopping, so a second teardown finds null and does not
        // invoke the stop callback again.
        capture.streamer = null
        if (streamer != null) {
            try {
                // The callback may fail or block, so ignore failures and keep cancelling.
                withTimeout(3000L) {
                    CallbackInvoker(streamer, timeoutArg).runTyped(this)
                }
            } catch (_: Throwable) {
                // Cancellation still proceeds below.
            }
        }
        // The job is cancelled only after the stop callback has finished or timed out, which gives
        // the transport a chance to stop first.
        capture.job?.cancel()
        capture.job = null
        capture.handle?.let(AudioCapture::stopCapture)
        capture.handle = null
    }
}

/**
 * Sends a speaker map through the active transport. Best-effort: any exception drops the update
 * rather than disturbing the capture.
 *
 * @property speakers Map of speaker identifier to name.
 * @property viewModel The view model holding the active transport.
 */
private class SpeakerUpdateSender(
    private val speakers: Map<Int, String>,
    private val viewModel: RecordingViewModel
) {

    private fun formatEntry(entry: Map.Entry<Int, String>): CharSequence {
        val key = entry.key
        // Backslashes are escaped before quotes. Otherwise the backslashes added for quotes would
        // be doubled. For example, a"b\c becomes a\"b\\c.
        val escaped = entry.value.replace("\\", "\\\\").replace("\"", "\\\"")
        val q = "\""
        // The integer key is quoted because JSON object keys must be strings. For example, 3 to
        // Ann gives "3":"Ann".
        return q + key + q + ":" + q + escaped + q
    }

    /**
     * Builds the `update_speakers` JSON envelope and sends it when the active transport has a
     * send callback.
     */
    suspend fun runTyped(scope: CoroutineScope) {
        try {
            // An empty map yields "speakers":{}.
            val entriesText = speakers.entries.joinToString(",") { formatEntry(it) }
            val messageJson = "{\"type\":\"update_speakers\",\"speakers\":{" + entriesText + "}}"
            // The message is built before the transport is checked. With no transport or no send
            // callback, nothing is sent and nothing is reported.
            val session = viewModel.systemChannel.streamer ?: return
            val sendText = session.sendText
            sendText(messageJson)
        } catch (exception: Exception) {
            // Swallow: speaker naming is a best-effort feature.
        }
    }
}

/**
 * Mirrors a boolean flow into [RecordState.isConnected].
 *
 * @property viewModel The view model whose UI state is updated.
 */
private class ConnectedFlagCollector(private val viewModel: RecordingViewModel) : FlowCollector<Boolean> {

    /**
     * Writes the new connection flag into the UI state.
     *
     * @param value The latest connection flag.
     */
    private suspend fun setFlagValue(value: Boolean) {
        viewModel.uiState.value = viewModel.uiState.value.copy(isConnected = value)
    }

    override suspend fun emit(value: Boolean) {
        setFlagValue(value)
    }
}

/**
 * Mirrors a boolean flow into [RecordState.isSpeaking].
 *
 * @property viewModel The view model whose UI state is updated.
 */
private class SpeakingFlagCollector(private val viewModel: RecordingViewModel) : FlowCollector<Boolean> {

    /**
     * Writes the new speaking flag into the UI state.
     *
     * @param value The latest speaking flag.
     */
    private suspend fun setFlagValue(value: Boolean) {
        viewModel.uiState.value = viewModel.uiState.value.copy(isSpeaking = value)
    }

    override suspend fun emit(value: Boolean) {
        setFlagValue(value)
    }
}

/**
 * Mirrors a boolean flow into [RecordState.isMuted].
 *
 * @property viewModel The view model whose UI state is updated.
 */
private class MutedFlagCollector(private val viewModel: RecordingViewModel) : FlowCollector<Boolean> {

    /**
     * Writes the new mute flag into the UI state.
     *
     * @param value The latest mute flag.
     */
    private suspend fun setFlagValue(value: Boolean) {
        viewModel.uiState.value = viewModel.uiState.value.copy(isMuted = value)
    }

    override suspend fun emit(value: Boolean) {
        setFlagValue(value)
    }
}

/**
 * Combine transform that keeps only the speaking flag.
 */
private class CombinedFlagMapper {

    /**
     * Returns the speaking flag unchanged.
     *
     * @param isSpeaking The speaking flag.
     * @param s A pair of flags that is not consulted.
     */
    suspend fun runTyped(isSpeaking: Boolean, s: Pair<Boolean, Boolean>): Boolean {
        // Because the pair is ignored, the combined flow changes only when the speaking flag does.
        return isSpeaking
    }
}

/**
 * A capture session: its clip handle, its job, its live streamer and a label, with the per-capture
 * counters the ticker and the stop statistics read.
 */
internal class CaptureSession(
    val label: String,
    var handle: AudioClip? = null,
    var job: Job? = null,
    var streamer: LiveStreamClient.Streamer? = null,
) {
    // Bytes read, elapsed time of the last chunk with audio, and sampled blocks above the noise
    // floor.
    @Volatile var chunkSize: Long = 0L
    /**
     * Starts at -1 rather than 0, so "no audio yet" differs from audio at time zero.
     */
    @Volatile var lastSegmentTime: Long = -1L
    @Volatile var totalMs: Long = 0L
}

/** Ends a capture whose stream cannot be used: stops its clip and drops the handle. */
internal fun finishCapture(cfg: CaptureSession) {
    cfg.handle?.let(AudioCapture::stopCapture)
    cfg.handle = null
}

/**
 * Counts the consecutive calls in which the tracked value did not change.
 */
private class StallTracker {
    private var last: Long? = null
    private var streak = 0

    fun track(value: Long): Int {
        streak = if (value == last) streak + 1 else 0
        last = value
        return streak
    }
}

/**
 * Supplies the API key sent with a live stream, when there is one.
 */
fun interface ApiKeyProvider {
    suspend fun apiKey(): String?
}
