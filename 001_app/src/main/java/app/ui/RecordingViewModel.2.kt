package app.ui

import ai.garvozo.TranscriptSegmentDto
import ai.garvozo.feature.history.data.HistoryRepository
import ai.garvozo.feature.record.upload.SystemAudioUploadQueue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

class RecordingViewModel(
    private val liveAudioGateway: LiveAudioGateway,
    private val repository: HistoryRepository,
    private val questionService: CloudQuestionService,
    private val settings: SettingsRepository,
    private val authService: AuthService,
    private val audioUploadQueue: SystemAudioUploadQueue,
    private val audioSource: TranscriptAudioSource,
    private val analytics: AppAnalytics?,
) : ViewModel() {

    companion object {
        // One line per segment: "[Speaker <speaker>] <text>".
        @JvmStatic
        fun formatTranscript(segments: List<TranscriptSegmentDto>): String =
            segments.joinToString("\n") { "[Speaker ${it.speaker}] ${it.text}" }

        // True for cloud processing that includes system audio, unless excluded.
        @JvmStatic
        fun needsCloudSystemAudio(location: ProcessingLocation, source: AudioSource, excluded: Boolean): Boolean =
            location == ProcessingLocation.Cloud &&
                (source == AudioSource.System || source == AudioSource.Both) &&
                !excluded
    }

    /**
     * Recording state and elapsed time are separate flows, so timer ticks do not re-emit the whole
     * record state.
     */
    private val _state = MutableStateFlow(RecordState())
    val state: StateFlow<RecordState> = _state.asStateFlow()
    private val _elapsed = MutableStateFlow(0L)
    val elapsed: StateFlow<Long> = _elapsed.asStateFlow()

    // zwei AudioChannel-Container (Mikrofon und System)
    private val micChannel = AudioChannel(name = "mic")
    private val systemChannel = AudioChannel(name = "system")
    /**
     * Level lists start empty, so observers must handle an empty list before any audio arrives.
     */
    private val _micLevels = MutableStateFlow<List<Float>>(emptyList())
    val micLevels: StateFlow<List<Float>> = _micLevels.asStateFlow()
    private val _systemLevels = MutableStateFlow<List<Float>>(emptyList())
    val systemLevels: StateFlow<List<Float>> = _systemLevels.asStateFlow()

    /**
     * Delays start at 200 ms and are capped at 2_000 ms; the cap on retries counts retries within
     * a 60 second window.
     */
    private val retryPolicy = ExponentialBackoff(
        baseDelayMs = 200,
        maxDelayMs = 2_000,
        maxRetriesPer60s = 90_000,
    )
    private val timerManager = ElapsedTimer()
    private val transcriber = LiveTranscriber()
    private var autoStopJob: Job? = null
    private var limitRefreshJob: Job? = null
    private var autoSaveJob: Job? = null

    private var captureStart = 0L
    private var captureId = 0L
    private var askStarted = false
    private var session: RecorderSession? = null
    private var useCloudRecording = false
    private var sessionLanguage: String? = null
    private var lastErrorCode: Int? = null
    private var lastErrorMessage: String? = null
    private var transcribeCode: String? = null
    private var audioSourceSelection: AudioSource = AudioSource.Both
    private var androidNeedsMicPermission = false
    private var isSystemMac = false
    private var isCloudStarting = false
    private var isCloudLive = false
    /**
     * Default interval is 900_000 ms, which is 15 minutes, until a stored value is loaded in init.
     */
    private var partialSummaryIntervalMs = 900_000L
    private var pendingQuestionnaire = false

    init {
        launchCollectors()
        syncModelSelection()
        updateMacOsFlag()
        // Handle Cloud session loss (e.g. auth expiry): stop capture
        // so we do not keep "recording" without recording.
        viewModelScope.launch {
            authService.observeEvents().collect { event ->
                if (event is app.data.AuthEvent.SignedOut) {
                    // Read before the session is cancelled, so the note below is only shown when a
                    // cloud recording was actually running.
                    val hadCloud = useCloudRecording
                    _state.update { it.copy(cloudSnapshot = null) }
                    // Cancel and clear the session together so no later call reaches a session
                    // that belongs to a signed-out user.
                    session?.cancel()
                    session = null
                    autoStopJob?.cancel(); autoStopJob = null
                    if (hadCloud) {
                        _state.update {
                            it.copy(
                                isRecording = false, recordingStartTime = null,
                                note = "Records signed out. Please sign in again.",
                                noteIsError = true,
                            )
                        }
                    }
                }
            }
        }
        // Mirror the dismissed update version into the state.
        viewModelScope.launch {
            liveAudioGateway.dismissedUpdateVersion.collect { v ->
                _state.update { it.copy(dismissedUpdateVersion = v) }
            }
        }
        // Track the signed-in user.
        viewModelScope.launch {
            authService.observeUser().collect { user ->
                _state.update { it.copy(user = user) }
            }
        }
        // Live cloud quota: react to sign-in changes.
        // On sign-out clear quota and selection without a user action.
        viewModelScope.launch {
            // Only the user value is passed on, and distinctUntilChanged drops repeats, so a
            // sign-in event that leaves the user unchanged does not trigger another usage refresh.
            combine(
                authService.observeEvents(),
                authService.observeUser(),
            ) { _, user -> user }
                .distinctUntilChanged()
                .collect { user ->
                    if (user == null) {
                        // Quota and both location choices depend on the account, so they are
                        // cleared here rather than left pointing at cloud for a signed-out user.
                        _state.update { s ->
                            s.copy(
                                cloudSnapshot = null,
                                recordingLocation = null,
                                pendingRecordingLocation = null,
                            )
                        }
                    } else {
                        refreshCloudUsage()
                    }
                }
        }
        // Quota is requested first, then the interval is restored, then refresh runs; a failed
        // interval fetch keeps the 900_000 ms default.
        viewModelScope.launch {
            handleIntent(LiveAction.RefreshQuota)
            // Restore the stored partial summary interval.
            when (val r = repository.fetchPartialSummaryIntervalSeconds()) {
                is Outcome.Success -> {
                    // The stored value is in seconds; the field holds milliseconds, so 900 seconds
                    // becomes 900_000 ms, matching the default.
                    partialSummaryIntervalMs = r.data * 1000L
                    _state.update { it.copy(partialIntervalSeconds = r.data) }
                }
                else -> {}
            }
            refresh()
        }
    }

    private fun updateMacOsFlag() {
        // Pure KMP detection: macOS, when "mac" is contained in the JVM OS name.
        val isDesktop = System.getProperty("os.name")?.lowercase()?.contains("mac") == true
        _state.update { it.copy(isPlatformDesktop = isDesktop) }
    }


    // ---------------------------------------------------------------------
    // Periodic refresh
    // ---------------------------------------------------------------------

    private fun startWatchdog() {
        viewModelScope.launch {
            // The loop ends when viewModelScope is cancelled, because delay is cancellable and
            // isActive turns false.
            while (isActive) {
                if (isRefreshNeeded(_state.value.phase)) refreshCapture()
                // The phase is checked every 10 seconds, so a needed capture refresh can wait up
                // to that long.
                delay(10_000)
            }
        }
    }

}
