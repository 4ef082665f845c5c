package app.ui

import ai.garvozo.TranscriptSegmentDto
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.serialization.builtins.MapSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.json.Json
import java.io.File
import java.util.Locale

/**
 * RecordingViewModel — drives a recording session and routes its audio for processing on stop.
 */
class RecordingViewModel : ViewModel() {

    companion object {
        /** All transcripts joined with newlines. */
        @JvmStatic
        fun formatTranscript(segments: List<TranscriptSegmentDto>): String =
            segments.joinToString("\n") { dto -> "[Speaker ${dto.speaker}] ${dto.text}" }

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
    }

    /**
     * Stop recording: finalize OGG, upload cloud audio if needed, optionally enqueue local path, reset UI.
     */
    fun stopRecording() {
        viewModelScope.launch(Dispatchers.IO) {
            // Clear the recording flag first
            RecordingState.setRecording(false)

            // Session id and overrides are read into locals here because both are cleared further
            // down, the id before the processing block and the overrides in the final UI state
            // reset.
            val sessionID = understandingSessionId
            val speakerOverrides = _uiState.value.speakerOverrides

            // Persist any on-device speaker names before the session ends.
            if (sessionID != null && speakerOverrides.isNotEmpty() &&
                _uiState.value.transcriptionMode != ProcessingLocation.Local
            ) {
                // Any failure while encoding or saving is swallowed so the stop sequence always
                // goes on to finalize audio and reset the UI.
                try {
                    val json = Json.Default.encodeToString(
                        MapSerializer(Int.serializer(), String.serializer()),
                        speakerOverrides,
                    )
                    historyRepository.saveSpeakerOverrides(sessionID, json)
                        .collect { /* best-effort */ }
                } catch (_: Exception) {
                    // Non-critical — overrides will not persist but the session continues.
                }
            }

            // This copy keeps the id after understandingSessionId is set to null, and everything
            // below keys file names and queue entries on it.
            val wasRecordingId = understandingSessionId

            // Track telemetry before we reset timer
            val durationMs = elapsed.value
            // Whole seconds, truncated: 1999 ms gives 1 and 2000 ms gives 2; a negative elapsed
            // value is clamped to 0.
            val durationSeconds = (durationMs / 1000L).coerceAtLeast(0L)
            // With no active session id, no recording_stopped event is sent.
            if (wasRecordingId != null) {
                val transcriptionMode = _uiState.value.transcriptionMode
                val audioSource = selectedAudioSource
                val audioStats = buildAudioStats(
                    includeMic = audioSource == AudioSource.Mic || audioSource == AudioSource.Both,
                    micTotalChunks = micChannel.totalChunks(),
                    micMissedChunks = micChannel.missedChunks(),
                    includeSystem = audioSource == AudioSource.System || audioSource == AudioSource.Both,
                    sysTotalChunks = systemChannel.totalChunks(),
                    sysMissedChunks = systemChannel.missedChunks()
                )
                Telemetry.dispatchEvent(
                    event = "recording_stopped",
                    properties = mapOf(
                        "duration_ms" to durationMs,
                        "duration_seconds" to durationSeconds,
                        "transcription_mode" to transcriptionMode.name,
                        "audio_source" to audioSource.name,
                        "was_cloud_mode" to (transcriptionMode == ProcessingLocation.Cloud),
                        "transcript_segment_count" to _uiState.value.transcripts.size,
                        "speaker_overrides_count" to speakerOverrides.size,
                        "stopped_by_balance" to isStoppingBecauseOutOfFunds,
                        "limit_reason" to pendingSystemLimitReason?.name
                    ) + audioStats
                )
            }

            // Mark both captures stopped.
            AudioCapture.markStopped(
                micChannel.captureHandle(),
                systemChannel.captureHandle(),
            )

            // Finalize mic and system audio streams
            finalizeChannel(micChannel, durationSeconds)
            // Both channels are finalized before the file checks below, which depend on the OGG
            // files existing with a nonzero length.
            finalizeChannel(systemChannel, durationSeconds)

            // Background jobs and per-session fields are cleared after finalizing, so nothing else
            // keeps running against the session that just ended.
            autoSummaryJob?.cancel()
            autoSummaryJob = null
            autoSaveJob?.cancel()
            autoSaveJob = null
            understandingSessionId = null
            resetTimer()
            lastDeepgramUtteranceCount = null
            pendingSystemLimitReason = null
            isRecording = false
            isStopping = false
            lastRate = false
            if (wasRecordingId != null) {
                val recordingsDir = AppDirs.getRecordingsDir()
                val sysFile = File(recordingsDir, "session_${wasRecordingId}_system.ogg")
                val micFile = File(recordingsDir, "session_${wasRecordingId}_mic.ogg")
                val mode = _uiState.value.transcriptionMode
                val source = _uiState.value.audioSource
                // Cloud + Mic/Both: the mic recording is processed at stop.
                val appendToOpenOnStop =
                    mode == ProcessingLocation.Cloud &&
                        (source == AudioSource.Mic || source == AudioSource.Both)
                val useSystemAtStop = isCloudSystemAudio(
                    transcriptionMode = mode,
                    audioSource = source,
                    realtimeEnabled = _uiState.value.realtimeEnabled,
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
                    val language = _uiState.value.finalSummaryLanguage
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
                            val language = _uiState.value.finalSummaryLanguage
                                ?: Locale.getDefault().toLanguageTag()
                            sessionManager.enqueueUpload(
                                recordingId = wasRecordingId,
                                originalFile = fileToProcess,
                                summarize = false,
                                sttModel = _uiState.value.selectedLocalModel.id,
                                language = language,
                                appendedAudioFiles = emptyList(),
                                appendOnly = false,
                                summaryEnabled = false,
                                finalizeContextOnly = true,
                            )
                        } catch (e: Exception) {
                            println("[RecordVM] Failed to enqueue mic for upload-at-end: ${e.message}")
                        }
                    } else if (mode == ProcessingLocation.Local) {
                        // Every value the staging needs is copied into a local first, because the
                        // UI state is reset before the launched coroutine may run.
                        val sessionLanguage = _uiState.value.finalSummaryLanguage
                            ?: Locale.getDefault().toLanguageTag()
                        val audioSourceName = _uiState.value.audioSource.name
                        val durationMs = elapsed.value
                        val speakerNames = speakerOverrides.entries.associate { (speaker, name) ->
                            speaker.toString() to name
                        }
                        val startedAtMs = sessionStartEpochMs
                        val sessionWhisperModel = _uiState.value.selectedLocalModel.id
                        val wantsSummary = _uiState.value.summaryEnabled
                        println(
                            "[RecordVM] Local mode: staging session $wasRecordingId " +
                                    "(${fileToProcess.name}, wantSummaryOnSync=$wantsSummary)"
                        )
                        // Staging runs in its own coroutine so it does not hold up the rest of the
                        // stop sequence.
                        viewModelScope.launch {
                            StagedLocalUpload.stage(
                                ctx = this@RecordingViewModel,
                                repository = historyRepository,
                                wasRecordingId = wasRecordingId,
                                fileToProcess = fileToProcess,
                                whisperModel = sessionWhisperModel,
                                finalSummaryLanguage = sessionLanguage,
                                appendedAudioFiles = appendedAudioFiles,
                                startedAtMs = startedAtMs,
                                durationMs = durationMs,
                                audioSource = audioSourceName,
                                speakerNames = speakerNames,
                                wantSummary = wantsSummary,
                            )
                        }
                    } else {
                        // Reaching this branch in Cloud with Both means the mic file is non-empty,
                        // so it is sent append-only and no summary is requested on sync.
                        val appendOnly = mode == ProcessingLocation.Cloud && source == AudioSource.Both
                        val summaryEnabledOnSync = !appendOnly && _uiState.value.summaryEnabled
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
                            val language = _uiState.value.finalSummaryLanguage
                                ?: Locale.getDefault().toLanguageTag()
                            sessionManager.enqueueUpload(
                                recordingId = wasRecordingId,
                                originalFile = fileToProcess,
                                summarize = summaryEnabledOnSync,
                                sttModel = _uiState.value.selectedLocalModel.id,
                                language = language,
                                appendedAudioFiles = appendedAudioFiles,
                                appendOnly = appendOnly,
                                summaryEnabled = true,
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
                        val audioSourceName = _uiState.value.audioSource.name
                        val durationMs = elapsed.value
                        val startedAtMs = sessionStartEpochMs
                        viewModelScope.launch {
                            StagedLocalFailure.stage(
                                ctx = this@RecordingViewModel,
                                repository = historyRepository,
                                wasRecordingId = wasRecordingId,
                                startedAtMs = startedAtMs,
                                durationMs = durationMs,
                                audioSource = audioSourceName,
                            )
                        }
                    }
                }
            }
            
            // Read before the UI reset and used both to flag awaitingBalanceRefresh and to decide
            // whether to notify BalanceWatcher.
            val wasCloudMode = _uiState.value.transcriptionMode == ProcessingLocation.Cloud
            CrashReporter.addBreadcrumb(
                action = "record",
                details = "stop",
                payload = mapOf("mode" to _uiState.value.transcriptionMode.name, "durationMs" to elapsed.value)
            )

            currentAudioLevelMic.value = emptyList()
            currentSystemWaveform.value = emptyList()
            autoStopJob?.cancel()
            autoStopJob = null
            // Reset the session part of the UI state.
            _uiState.value = _uiState.value.copy(
                isRecording = false,
                speakerOverrides = emptyMap(),
                transcripts = emptyList(),
                liveNotes = emptyList(),
                liveNotesError = null,
                awaitingBalanceRefresh = wasCloudMode,
            )

            // The balance watcher is notified only for Cloud sessions, matching the
            // awaitingBalanceRefresh flag set just above.
            if (wasCloudMode) {
                viewModelScope.launch {
                    app.ui.BalanceWatcher.onSessionCompleted()
                }
            }
        }
    }


    
    /**
     * Clears both the stored start time and the timer itself.
     */
    private fun resetTimer() {
        timerStartMs = 0L
        recordingTimer.reset()
    }
}
