package app.ui

import ai.garvozo.TranscriptSegmentDto
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class RecordingViewModel(
    private val recorder: AudioRecorder = AudioRecorder(),
) : ViewModel() {

    companion object {
        /** Joins the segments one per line, each prefixed with its speaker. */
        @JvmStatic
        fun formatTranscript(segments: List<TranscriptSegmentDto>): String =
            segments.joinToString("\n") { dto -> formatSegment(dto) }

        /**
         * True for a cloud session whose source captures system audio, unless [local] is set.
         */
        @JvmStatic
        fun isCloudSystemAudio(
            processor: ProcessingLocation,
            source: AudioSource,
            local: Boolean,
        ): Boolean =
            processor == ProcessingLocation.Cloud &&
                (source == AudioSource.System || source == AudioSource.Both) &&
                !local

        /**
         * For example, a segment with speakerId 2 and text "hi" becomes "[Speaker 2] hi".
         */
        private fun formatSegment(dto: TranscriptSegmentDto): String =
            "[Speaker ${dto.speakerId}] ${dto.text}"
    }

    /** Seconds elapsed in the current recording. */
    private val mutableElapsed = MutableStateFlow(0L)
    val elapsedSeconds: StateFlow<Long> = mutableElapsed.asStateFlow()

    /** Meter window shown by the recording bar. */
    private val mutableLevels = MutableStateFlow<List<Float>>(emptyList())

    /**
     * Mirrors the recorder's and the device holder's flows into this view model's state.
     */
    private fun launchCollectors() {
        // Connection state.
        viewModelScope.launch {
            recorder.connected.collect { connected ->
                DeviceStateHolder.updateConnected(connected)
            }
        }

        // Speaking and mute state.
        viewModelScope.launch {
            recorder.speaking.collect { s ->
                DeviceStateHolder.updateSpeaking(s)
            }
        }
        viewModelScope.launch {
            recorder.muted.collect { m ->
                DeviceStateHolder.updateMuted(m)
            }
        }

        // Combined `ready` flag + status text — republished each time DeviceStateHolder emits OR
        // when the device selection changes.
        viewModelScope.launch {
            // Emits only after both sources have produced a value, then again whenever either
            // changes; the selection value itself is ignored.
            combine(
                DeviceStateHolder.ready,
                _uiState
                    .map {
                        // Only device-list presence and the selections are compared, so unrelated
                        // uiState changes, including the ready/statusText write below, do not
                        // re-fire combine and cannot loop.
                        Triple(
                            it.availableMicrophones != null,
                            it.availableSystemDevices != null,
                            Triple(
                                it.selectedMicDeviceId,
                                it.selectedSystemDeviceId,
                                it.selectedMode,
                            ),
                        )
                    }.distinctUntilChanged(),
            ) { ready, _ ->
                ready
            }.collect { ready ->
                _uiState.update { it.copy(ready = ready, statusText = deriveStatusText(ready)) }
                // The holder gets ready only after uiState has it, so both agree once this step
                // finishes.
                DeviceStateHolder.updateReady(ready)
            }
        }

        // Mirror the recorder's per-stream snapshot into uiState.
        viewModelScope.launch {
            recorder.streamSources.collect { list ->
                _uiState.update { it.copy(streamSources = list) }
            }
        }

        // Recording timer: counts seconds while capture is active and resets to 0 when it stops.
        viewModelScope.launch {
            recorder.capturing.collect { active ->
                timerJob?.cancel()
                if (active) {
                    timerJob =
                        viewModelScope.launch {
                            while (true) {
                                // The delay comes before the increment, so the first second
                                // appears one full second after capture starts.
                                delay(1000)
                                mutableElapsed.value += 1L
                            }
                        }
                } else {
                    // The count resets only when capture stops; a new capture resumes from 0
                    // because of this reset.
                    mutableElapsed.value = 0L
                }
            }
        }

        // Recording bar state from the recorder's status and recording flags.
        viewModelScope.launch {
            // Each change in status or the recording flag is mapped again from the latest value of
            // both.
            combine(recorder.status, recorder.isRecording, ::mapSessionState).collect { s ->
                mutableSessionState.value = s
            }
        }

        // While idle, publish an all-zero meter window.
        viewModelScope.launch {
            recorder.isRecording.collect { recording ->
                if (!recording) {
                    // Keeps the window length and zeroes each value; an empty window stays empty.
                    mutableLevels.value = mutableLevels.value.map { 0f }
                }
            }
        }
    }

    /**
     * Loads the capture devices and publishes the microphone and system-audio lists into
     * [UiState], defaulting unset selections to "default".
     */
    private fun syncModelSelection() {
        viewModelScope.launch {
            AudioCapture.listDevices()
                .onSuccess { devices ->
                    val defaultDevice = DeviceInfo("default", "Default", DeviceKind.DEFAULT)
                    // Microphone picker: the default entry plus the microphones.
                    val inputs =
                        listOf(defaultDevice) +
                            devices.filter { it.kind == DeviceKind.MICROPHONE || it.kind == DeviceKind.DEFAULT }
                    // System-audio picker: the default entry plus the loopback devices.
                    val loopbackDeviceList =
                        listOf(defaultDevice) + devices.filter { it.kind == DeviceKind.SYSTEM }
                    val currentUi = _uiState.value
                    // Identical lists are not written back, so uiState does not emit for a device
                    // scan that changed nothing.
                    if (inputs != currentUi.availableMicrophones || loopbackDeviceList != currentUi.availableSystemDevices) {
                        _uiState.update { state ->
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
}
