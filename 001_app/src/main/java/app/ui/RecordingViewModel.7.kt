package app.ui

import ai.garvozo.TranscriptSegmentDto
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import garvozo.composeapp.generated.resources.Res
import garvozo.composeapp.generated.resources.app_name
import garvozo.composeapp.generated.resources.capture_lost_notif_message_mic
import garvozo.composeapp.generated.resources.capture_lost_notif_message_system
import garvozo.composeapp.generated.resources.silent_recording_notif_message
import garvozo.composeapp.generated.resources.silent_recording_notif_title
import garvozo.composeapp.generated.resources.system_audio_gap_notif_message
import garvozo.composeapp.generated.resources.system_audio_gap_notif_title
import org.jetbrains.compose.resources.StringResource
import org.jetbrains.compose.resources.getString

/**
 * ViewModel behind the recording screen.
 */
class RecordingViewModel : ViewModel() {

    private val repository = RecordingJobStore()
    private val clock = AccountService()

    private val uiState = MutableStateFlow(UiState())

    private val micChannel = AudioChannel()
    private val systemChannel = AudioChannel()

    private var cloudMode: Boolean = false

    private val notificationSender = NotificationSender()
    private val liveTranscriber = LiveTranscriber()

    /**
     * Handles the death of a capture subprocess: reports it, tells
     * the user and stops the recording.
     */
    private fun onCaptureDied(source: String, throwable: Throwable) {
        // Only the first reported death is handled.
        if (cloudMode) return

        // The flag is set before any reporting or stopping, so a second death reported while this
        // one is handled returns at the check above instead of stopping twice.
        cloudMode = true

        println("[RecordVM] Capture subprocess for '$source' died: ${throwable.message}")

        Telemetry.dispatchEvent(
            "recording_failed",
            buildCaptureDiedReport(
                transcriptionMode = uiState.value.transcriptionMode.name,
                source = source,
                error = throwable,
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
                it.copy(snackbar = SnackbarMessage.ResourceText(snackbar))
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
        liveTranscriber.dispatchQuaternary()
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
                "system_bytes_captured" to systemChannel.capturedBytes(),
            ),
        )
        // In-app snackbar.
        uiState.update {
            // The snackbar is set before the OS notification is attempted, so the in-app warning
            // appears even when the notification fails or is not allowed.
            it.copy(snackbar = SnackbarMessage.ResourceText(Res.string.system_audio_gap_notif_message))
        }
        // OS-level notification, only when the sender allows it.
        runCatching {
            val title = getString(Res.string.system_audio_gap_notif_title)
            val message = getString(Res.string.system_audio_gap_notif_message)
            if (notificationSender.canNotify()) {
                notificationSender.show(title, message, isWarning = true)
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
                "mic_bytes_captured" to micChannel.capturedBytes(),
                "system_bytes_captured" to systemChannel.capturedBytes(),
            ),
        )
        // The in-app snackbar is always set; the OS notification below is skipped when the sender
        // refuses.
        uiState.update {
            it.copy(snackbar = SnackbarMessage.ResourceText(Res.string.silent_recording_notif_message))
        }
        runCatching {
            val title = getString(Res.string.silent_recording_notif_title)
            val message = getString(Res.string.silent_recording_notif_message)
            if (notificationSender.canNotify()) {
                notificationSender.show(title, message, isWarning = true)
            }
        }.onFailure { err ->
            println("[RecordVM] Failed to emit silent-recording notification: ${err.message}")
        }
    }

    /**
     * Shows a notification titled with the app name; [longDuration]
     * keeps it up for 10 s instead of 5 s.
     */
    private suspend fun showNotification(message: StringResource, longDuration: Boolean = false) {
        try {
            val title = getString(Res.string.app_name)
            val text = getString(message)
            if (notificationSender.canNotify()) {
                // Durations are in milliseconds: 10000 for long, 5000 otherwise.
                notificationSender.show(title, text, if (longDuration) 10000L else 5000L)
            }
        } catch (e: Exception) {
            // Any failure is printed and swallowed, so a notification problem never propagates
            // into the capture-death handling.
            e.printStackTrace()
        }
    }

    companion object {

        /**
         * True when system audio (alone or with the mic) is processed in
         * the cloud, unless [unattendedForeground] is set.
         */
        @JvmStatic
        fun isCloudSystemAudio(
            processingLocation: ProcessingLocation,
            audioSource: AudioSource,
            unattendedForeground: Boolean,
        ): Boolean {
            // Local processing is never cloud system audio, whatever the source.
            if (processingLocation != ProcessingLocation.Cloud) return false
            if (audioSource != AudioSource.System && audioSource != AudioSource.Both) return false
            // With cloud processing and System or Both as source, the result is true only when
            // unattendedForeground is false.
            return !unattendedForeground
        }

        /**
         * For example, speaker 2 saying "hi" yields "[Speaker 2] hi".
         */
        private fun formatSegment(segment: TranscriptSegmentDto): String =
            "[Speaker ${segment.speakerId}] ${segment.text}"

        /**
         * Joins the segments into one line each, prefixed with the speaker.
         */
        @JvmStatic
        fun formatTranscript(segments: List<TranscriptSegmentDto>): String =
            segments.joinToString("\n", transform = ::formatSegment)
    }
}
