package app.ui

import ai.garvozo.TranscriptSegmentDto
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlin.math.max
import kotlin.math.min
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import garvozo.composeapp.generated.resources.Res
import garvozo.composeapp.generated.resources.recording_balance_warning_five_minutes
import garvozo.composeapp.generated.resources.recording_balance_warning_two_minutes_urgent
import garvozo.composeapp.generated.resources.recording_session_limit_warning_five_minutes
import garvozo.composeapp.generated.resources.recording_session_limit_warning_two_minutes
import garvozo.composeapp.generated.resources.recording_stopped_due_to_balance
import garvozo.composeapp.generated.resources.recording_stopped_due_to_session_limit

class RecordingViewModel(
    private val repository: SettingsRepository,
    private val audioSource: AudioSource,
    private val segmentRepository: TranscriptRepository,
    private val rewriteService: RewriteService? = null,
    private val authService: AuthService? = null
) : ViewModel() {
    val state: StateFlow<LiveState>

    private val _elapsed = MutableStateFlow(0L)
    val elapsed = _elapsed.asStateFlow()

    private val _levels = MutableStateFlow<List<Float>>(emptyList())
    val levels = _levels.asStateFlow()
    private val _micLevels = MutableStateFlow<List<Float>>(emptyList())
    val micLevels = _micLevels.asStateFlow()

    private val systemRecorder: AudioRecorder
    private val micRecorder: AudioRecorder

    private var autoSummaryJob: Job? = null

    /**
     * Cancels any previous ticker first so only one loop updates elapsed time and limit state at a
     * time.
     */
    private fun restartTicker() {
        autoSummaryJob?.cancel()
        autoSummaryJob = viewModelScope.launch {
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
                    capturing = capturing,
                    stopping = stopping,
                    finalizing = finalizing
                )
                if (warnings.showFiveMinutesWarning) {
                    capturing = true
                }
                if (warnings.showTwoMinutesUrgentWarning) {
                    stopping = true
                    capturing = true
                }
                if (warnings.shouldStop) {
                    finalizing = true
                }

                _elapsed.value = now - startTimeMillis

                val needsSystem = audioSource in setOf(
                    AudioSource.System,
                    AudioSource.Both
                )
                val needsMic = audioSource in setOf(AudioSource.Mic, AudioSource.Both)
                val systemPoll = systemRecorder.polledBytes

                // Feed the current byte counts of both recorders to their trackers.
                val systemPollStreak = pollStreak.track(systemPoll)
                val micPollCount = micPollStreak.track(micRecorder.polledBytes)
                if (canStart(
                    HostPlatform.isWindows(),
                    uploading,
                    needsSystem,
                    needsMic,
                    systemPoll,
                    systemPollStreak,
                    micPollCount
                )
                ) {
                    // Set before starting the segment so the next tick's check sees an upload in
                    // progress and does not start a second one.
                    uploading = true
                    startSegment(systemPollStreak.toLong(), elapsedSeconds.toLong(), audioSource)
                }

                // Same for the values the recovery check looks at.
                val systemRecoverStreak = recoverStreak.track(systemRecorder.stoppedAt)
                val micRecoverCount = micRecoverStreak.track(micRecorder.stoppedAt)
                if (shouldSkip(
                    retrying,
                    uploading,
                    needsMic,
                    needsSystem,
                    micRecoverCount,
                    systemRecoverStreak
                )
                ) {
                    // Set before finishing so the skip check does not finish the same segment
                    // again on a later tick.
                    retrying = true
                    // The stop position is the larger stop mark of the recorders actually in use;
                    // an unused recorder contributes 0 so it cannot push the position forward.
                    val stoppedAt =
                        max(
                            if (needsMic) micRecoverCount else 0,
                            if (needsSystem) systemRecoverStreak else 0
                        ).toLong()
                    finishSegment(stoppedAt, elapsedSeconds.toLong(), audioSource)
                }

                val sessionCap = limitReason == LimitReason.PLAN_SESSION_CAP
                if (warnings.showFiveMinutesWarning) {
                    trackEvent(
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
                    liveTranscriber.stopAll()
                }
                if (warnings.showTwoMinutesUrgentWarning) {
                    trackEvent(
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
                    liveTranscriber.markUrgent()
                }
                if (warnings.shouldStop) {
                    val message = if (sessionCap) {
                        Res.string.recording_stopped_due_to_session_limit
                    } else {
                        Res.string.recording_stopped_due_to_balance
                    }
                    showNotification(message)
                    liveTranscriber.endPlaceholder()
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
    private fun balanceSecondsFor(state: LiveState): Int? {
        if (state.processingLocation != ProcessingLocation.Cloud) {
            return null
        }
        // Without a known balance there is no countdown, so no limit warnings or automatic stop
        // are raised.
        val credits = state.creditBalance ?: return null
        // Unlimited plans ignore credits entirely; the session cap alone bounds the recording, and
        // null means no bound.
        if (state.unlimited) {
            return state.sessionCapSeconds
        }
        val perMinute = if (state.streaming) {
            state.creditRates["STREAM_PER_MINUTE"] ?: 13
        } else {
            state.creditRates["BATCH_PER_MINUTE"] ?: 8
        }
        // A zero or negative rate would divide by zero or yield a negative allowance, so only the
        // session cap applies.
        if (perMinute <= 0) {
            return state.sessionCapSeconds
        }
        // Example: 100 credits at the default streaming rate of 13 per minute give 100 * 60 / 13 =
        // 461 seconds, then capped by the session limit. Negative credits are clamped to 0
        // seconds.
        return min(
            (credits * 60 / perMinute).coerceAtLeast(0),
            state.sessionCapSeconds ?: Int.MAX_VALUE
        )
    }

    companion object {
        /** "[Speaker <speaker>] <text>" lines joined with newlines. */
        @JvmStatic
        fun formatTranscript(segments: List<TranscriptSegmentDto>): String =
            segments.joinToString("\n") { "[Speaker ${it.speaker}] ${it.text}" }

        /**
         * True only for cloud processing of system audio (alone or with the mic) when on-device
         * processing is off.
         */
        @JvmStatic
        fun isCloudSystemAudio(
            processing: ProcessingLocation,
            audioSource: AudioSource,
            onDevice: Boolean
        ): Boolean =
            processing == ProcessingLocation.Cloud &&
                (audioSource == AudioSource.System || audioSource == AudioSource.Both) && !onDevice
    }
}
