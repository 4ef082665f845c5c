package app.ui

import ai.garvozo.TranscriptSegmentDto
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import garvozo.composeapp.generated.resources.Res
import garvozo.composeapp.generated.resources.premium_required_cloud
import garvozo.composeapp.generated.resources.snackbar_insufficient_ai_credits

// Handles the UI intents that the screen sends: it updates the record state and starts or
// stops the related work.
@Suppress("TooManyFunctions")
class RecordingViewModel(
    private val audioSource: AudioCapture,
    private val repository: TranscriptRepository,
    private val clock: ClockService,
    private val analytics: Telemetry,
    private val recorder: RecordingJobStore,
) : ViewModel() {
    private val _uiState = MutableStateFlow(RecordState())
    private val _elapsedMs = MutableStateFlow(0L)
    val elapsedMs: StateFlow<Long> = _elapsedMs.asStateFlow()
    private val _micLevels = MutableStateFlow<List<Float>>(emptyList())
    val micLevels: StateFlow<List<Float>> = _micLevels.asStateFlow()
    private val _systemLevels = MutableStateFlow<List<Float>>(emptyList())
    val systemLevels: StateFlow<List<Float>> = _systemLevels.asStateFlow()
    private val micChannel = AudioChannel()
    private val systemChannel = AudioChannel()
    private var recordingJobId: String? = null
    private var recordingJob: Job? = null
    private var startedAtMs: Long = 0L
    private var currentText: String? = null
    private var summaryJob: Job? = null
    private var lastTickMs: Long = 0L
    private var askJob: Job? = null
    private var liveAskStarted: Boolean = false
    private var lastSegmentIndex: Int? = null
    private var isFinalizing: Boolean = false
    private var isPaused: Boolean = false
    private var lastLevelAtMs: Long = 0L

    private val audioMonitor =
        Recorder(
            audioSource = audioSource,
            coroutineScope = viewModelScope,
            silenceDurationMs = clock.silenceThresholdMs,
            silentFrameDurationMs = clock.silentFrameThresholdMs,
            proactiveWarningMs = clock.proactiveWarningThresholdMs,
            onSilenceDetected = { _ -> },
            onContinuousSilenceDetected = { _ -> },
            onProactiveWarning = { },
            onDeviceLost = { },
        )

    private val liveTranscriber =
        LiveTranscriber(
            coroutineScope = viewModelScope,
            updateState = { update -> _uiState.value = (update as ((RecordState) -> RecordState))(_uiState.value) },
            onSummaryRequest = { _ ->
                if (_uiState.value.partialSummariesEnabled && (_uiState.value.keywordSearchEnabled || System.currentTimeMillis() - _uiState.value.lastPartialGeneratedAtMs!! >= 30_000L)) {
                    startSummaryLoop()
                }
            },
            onLiveTranscription = { escapedText, newSegments, durationS ->
                viewModelScope.launch(Dispatchers.IO) {
                    LocalTranscriptPersistCoordinator(escapedText, newSegments, durationS)
                }
            },
            syncCorrectionsToServer = { corrections, segmentCount ->
                viewModelScope.launch(Dispatchers.IO) {
                    CorrectionListener(corrections, recordingJobId = sessionId, expectedSegmentCount = segmentCount)
                }
            },
            onError = { message -> println("[RecordVM] $message") },
            language = languageTag,
            audioDevice = TranscriptionProcessorWorker(systemChannel),
        )

// ── Public API ───────────────────────────────────────────────────────────────

    fun handleIntent(intent: RecordingIntent) {
        when (intent) {

            is RecordingIntent.SetAudioSource -> {
                val newAudioSource = intent.audioSource

                // Keyword search only survives a source change when realtime is on and the new
                // source is not Mic. Mic always turns it off.
                val newKeywordSearchEnabled = when (newAudioSource) {
                    AudioSource.Mic -> false
                    else -> {
                        if (_uiState.value.realtimeEnabled)
                            _uiState.value.keywordSearchEnabled
                        else false
                    }
                }

                // Mic-only capture forces realtime off. Any other source keeps the current
                // realtime flag.
                val newRealtimeEnabled = if (newAudioSource == AudioSource.Mic) {
                    false
                } else {
                    _uiState.value.realtimeEnabled
                }

                // Read before the copy below, so the telemetry can tell whether this change is
                // what turned realtime off.
                val wasRealtimeEnabled = _uiState.value.realtimeEnabled

                _uiState.value = _uiState.value.copy(
                    audioSource = newAudioSource,
                    realtimeEnabled = newRealtimeEnabled,
                    keywordSearchEnabled = newKeywordSearchEnabled,
                    partialSummariesEnabled = if (!newRealtimeEnabled) false else _uiState.value.partialSummariesEnabled,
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
                if (enable && !_uiState.value.cloudEnabled) return
                _uiState.value = _uiState.value.copy(
                    realtimeEnabled = enable,
                    keywordSearchEnabled = if (!enable) false else _uiState.value.keywordSearchEnabled,
                    partialSummariesEnabled = if (!enable) false else _uiState.value.partialSummariesEnabled,
                )
                Telemetry.dispatchEvent(
                    "realtime_toggled",
                    mapOf(
                        "enabled" to enable,
                        "is_premium" to _uiState.value.isPremium,
                    ),
                )
            }

            is RecordingIntent.ToggleKeywordSearch -> {
                // Only enabling is gated on cloud access. It is not checked against
                // realtimeEnabled, which is only reported in telemetry.
                if (intent.enabled && !_uiState.value.cloudEnabled) return
                _uiState.value = _uiState.value.copy(keywordSearchEnabled = intent.enabled)
                Telemetry.dispatchEvent(
                    "keyword_search_toggled",
                    mapOf(
                        "enabled" to intent.enabled,
                        "realtime_prerequisite_met" to _uiState.value.realtimeEnabled,
                    ),
                )
            }

            is RecordingIntent.TogglePartialSummaries -> {
                if (intent.enabled && !_uiState.value.cloudEnabled) return

                if (intent.enabled) {
                    // Falls back to 4 credits when featureCosts has no entry. A null balance
                    // counts as 0 credits.
                    val partialCostCredits = _uiState.value.featureCosts["PARTIAL_SUMMARY"] ?: 4
                    val canAfford = canAffordCredits(
                        _uiState.value.creditsAvailable ?: 0,
                        partialCostCredits,
                        _uiState.value.isUnlimitedCredits,
                    )
                    // When the user can't afford it, the flag is forced off and the method returns
                    // early, so the summary loop never starts.
                    if (!canAfford) {
                        _uiState.value = _uiState.value.copy(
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

                _uiState.value = _uiState.value.copy(partialSummariesEnabled = intent.enabled)
                Telemetry.dispatchEvent(
                    "partial_summaries_toggled",
                    mapOf(
                        "enabled" to intent.enabled,
                        "can_afford" to true,
                    ),
                )

                // The summary loop is only started or cancelled while a recording job exists.
                // Otherwise only the flag changes.
                if (recordingJobId != null) {
                    if (intent.enabled) {
                        startSummaryLoop()
                    } else {
                        summaryJob?.cancel()
                        summaryJob = null
                    }
                }
            }

            is RecordingIntent.RequestManualPartial -> {
                if (recordingJobId == null) return
                // Ignores the request while a partial is still being generated, so generations
                // don't overlap.
                if (_uiState.value.isGeneratingPartial) return

                val nowMs = System.currentTimeMillis()
                val lastGen = _uiState.value.lastPartialGeneratedAtMs
                // Manual refreshes are throttled to one per 30,000 ms after the last partial. When
                // no partial has been generated yet, lastGen is null and no wait applies.
                if (lastGen != null && nowMs - lastGen < 30_000L) {
                    // Rounds the remaining wait up so the message never shows zero. With 29,400 ms
                    // elapsed, 600 ms are left, 600 / 1000 = 0, plus 1 gives "1s".
                    val secondsLeft = ((30_000L - (nowMs - lastGen)) / 1000).toInt() + 1
                    _uiState.update { it.copy(snackbarMessage = UiText.PlainText("Aguarde ${secondsLeft}s antes de atualizar de novo")) }
                    return
                }

                // updateRecording(true) below runs even when partial summaries are off. Only the
                // loop depends on the flag.
                if (_uiState.value.partialSummariesEnabled) {
                    startSummaryLoop()
                }
                viewModelScope.launch {
                    updateRecording(true)
                }
            }

            is RecordingIntent.AskLiveQuestion -> {
                val question = intent.question.trim()
                val ui = _uiState.value
                val canAskNow = isSummaryAllowedForText(
                    question = question,
                    isAskingQuestion = ui.pendingLiveQuestion != null,
                    activeSessionId = recordingJobId,
                    availableCredits = ui.creditsAvailable ?: 0,
                    chatMessageCostCredits = ui.featureCosts["CHAT_MESSAGE"] ?: 6,
                    isUnlimitedCredits = ui.isUnlimitedCredits,
                )
                if (!canAskNow) {
                    // The credits snackbar is shown only when the question is non-blank, no
                    // question is pending and a session is active. Other refusals are silent.
                    if (question.isNotBlank() && ui.pendingLiveQuestion == null && recordingJobId != null) {
                        _uiState.update {
                            it.copy(snackbarMessage = UiText.ResourceText(Res.string.snackbar_insufficient_ai_credits))
                        }
                    }
                    return
                }
                // The new job replaces askJob without cancelling any earlier one.
                askJob = viewModelScope.launch {
                    askQuestion(question)
                }
            }

            is RecordingIntent.LiveAskStarted -> {
                // Sends telemetry at most once per liveAskStarted reset, and only while a
                // recording job id exists.
                if (liveAskStarted) return
                val sid = recordingJobId ?: return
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
                if (intent.enabled && !_uiState.value.isPremium) return
                _uiState.value = _uiState.value.copy(summaryEnabled = intent.enabled)
                Telemetry.dispatchEvent(
                    "summary_toggled",
                    mapOf(
                        "enabled" to intent.enabled,
                        "is_premium" to _uiState.value.isPremium,
                    ),
                )
            }

            is RecordingIntent.Start -> {
                // A new start clears any leftover auto-finalize banner before the mode check
                // below, so the banner is cleared even if the start is refused.
                if (_uiState.value.autoFinalizedReason != null) {
                    _uiState.update {
                        it.copy(
                            autoFinalizedReason = null,
                            autoFinalizedDurationSeconds = null,
                        )
                    }
                }
                if (!allowsCloudMode(_uiState.value.cpuIncompatible, _uiState.value.transcriptionMode)) {
                    println("[RecordVM] Start refused — this CPU cannot run local transcription")
                    return
                }
                startRecording(intent.keywords)
            }

            is RecordingIntent.Stop -> {
                stopRecording()
            }

            is RecordingIntent.DismissAutoFinalizedBanner -> {
                val reason = _uiState.value.autoFinalizedReason
                val duration = _uiState.value.autoFinalizedDurationSeconds
                _uiState.update {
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
                _uiState.value = _uiState.value.copy(snackbarMessage = intent.message)
            }

            // ── Seleção de dispositivos de áudio ─────────────────────────
            is RecordingIntent.SetMicDevice -> {
                _uiState.value = _uiState.value.copy(selectedMicDeviceId = intent.deviceId)
                Telemetry.dispatchEvent("mic_device_changed", mapOf("device_id" to intent.deviceId))
            }

            is RecordingIntent.SetSystemDevice -> {
                _uiState.value = _uiState.value.copy(selectedSystemDeviceId = intent.deviceId)
                Telemetry.dispatchEvent("system_device_changed", mapOf("device_id" to intent.deviceId))
            }

            // ── Audio mode warning DND ────────────────────────────────────
            is RecordingIntent.SetDontShowAudioWarning -> {
                viewModelScope.launch {
                    recorder.setDontShowMacDndWarning(intent.dontShow)
                }
            }

            // ── Mac DND warning override ──────────────────────────────────
            is RecordingIntent.SetDontShowMacDndWarning -> {
                viewModelScope.launch {
                    recorder.setKeywordNotificationsEnabled(intent.dontShow)
                }
            }

            is RecordingIntent.SetRecordingConsentDontAskAgain -> {
                viewModelScope.launch {
                    recorder.setKeywordSoundEnabled(intent.dontAsk)
                }
            }

            // ── Modo de transcrição ───────────────────────────────────────
            is RecordingIntent.SetTranscriptionMode -> {
                // Switching to cloud mode without cloud access shows the premium message and
                // leaves the mode unchanged.
                if (intent.mode == ProcessingLocation.Cloud && !_uiState.value.cloudEnabled) {
                    handleIntent(
                        RecordingIntent.ClearSnackbar(
                            UiText.ResourceText(Res.string.premium_required_cloud),
                        ),
                    )
                    return
                }
                _uiState.update { it.copy(transcriptionMode = intent.mode) }
                Telemetry.dispatchEvent(
                    "transcription_mode_changed",
                    mapOf(
                        "new_mode" to intent.mode.name,
                        "is_premium" to _uiState.value.isPremium,
                    ),
                )
                viewModelScope.launch {
                    // The stored flag is true only when the new mode is Local.
                    recorder.setGuestTrialOfferSeen(intent.mode == ProcessingLocation.Local)
                }
            }

            is RecordingIntent.UpdateSpeakerName -> {
                val newOverrides = _uiState.value.speakerOverrides.toMutableMap()
                // A blank name removes the override, so the speaker goes back to its default
                // label.
                if (intent.name.isBlank()) {
                    newOverrides.remove(intent.speakerId)
                } else {
                    newOverrides[intent.speakerId] = intent.name
                }
                _uiState.value = _uiState.value.copy(speakerOverrides = newOverrides)

                // Se estivermos gravando, propaga a alteração em segundo plano
                if (systemChannel.streamer != null && _uiState.value.isRecording) {
                    viewModelScope.launch(Dispatchers.IO) {
                        SpeakerUpdateSender()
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
                _uiState.update {
                    it.copy(showScreenRecordingPermissionDialog = false)
                }
            }

            RecordingIntent.RefreshUsage -> {
                viewModelScope.launch {
                    val account = clock.fetchAccount()
                    // A null account marks the account as unavailable and leaves the entitlements
                    // from the last successful fetch in place.
                    if (account != null) {
                        _uiState.update { applyAccountEntitlements(it, account).withUserAccount(account) }
                    } else {
                        _uiState.update {
                            it.copy(accountUnavailable = true)
                        }
                    }
                }
            }
        }
    }

    companion object {
        @JvmStatic
        fun formatTranscript(segments: List<TranscriptSegmentDto>): String =
            segments.joinToString("\n") { "[Speaker ${it.speaker}] ${it.text}" }

        // True only for cloud transcription that captures system audio, unless suppressed.
        @JvmStatic
        fun usesCloudForSystemAudio(mode: ProcessingLocation, source: AudioSource, suppressed: Boolean): Boolean =
            mode == ProcessingLocation.Cloud && (source == AudioSource.System || source == AudioSource.Both) && !suppressed
    }
}
