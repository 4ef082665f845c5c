package app.ui

import ai.garvozo.TranscriptSegmentDto
import ai.garvozo.audio.CaptureStreamClosedException
import ai.garvozo.feature.history.data.HistoryRepository
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import java.io.File
import java.util.Locale
import java.util.UUID
import kotlin.math.sqrt
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import garvozo.composeapp.generated.resources.Res
import garvozo.composeapp.generated.resources.error_capture_start
import garvozo.composeapp.generated.resources.error_stream_info_unavailable
import garvozo.composeapp.generated.resources.error_websocket
import garvozo.composeapp.generated.resources.snackbar_max_concurrent_sessions
import garvozo.composeapp.generated.resources.snackbar_quota_exceeded

/**
 * Drives one recording: a capture coroutine per channel (mic and system), optional live
 * transcription, and the state the UI observes.
 */
class RecordingViewModel(
    private val preferences: RecordingPreferences,
    private val historyRepository: HistoryRepository,
    private val speakerTracker: SpeakerTracker,
    private val authService: AuthService,
    private val usageTracker: UsageTracker,
    private val apiKeyProvider: ApiKeyProvider?,
) : ViewModel() {

    private val uiState = MutableStateFlow(RecordState())
    val state: StateFlow<RecordState> = uiState.asStateFlow()

    private val mutableElapsed = MutableStateFlow(0L)
    val elapsed: StateFlow<Long> = mutableElapsed.asStateFlow()

    private val levelsState = MutableStateFlow<List<Float>>(emptyList())
    val levels: StateFlow<List<Float>> = levelsState.asStateFlow()

    private val micLevelsState = MutableStateFlow<List<Float>>(emptyList())
    val micLevels: StateFlow<List<Float>> = micLevelsState.asStateFlow()

    private val micChannel = CaptureSession("mic")
    private val systemChannel = CaptureSession("system")

    private var sessionId: String? = null

    private var timerJob: Job? = null

    private var startTimeMillis = 0L

    private var lastPath: String? = null

    private var captureHandle: Long = 0L

    private var watchdogJob: Job? = null

    private fun startCapture(
        mode: Int, cfg: CaptureSession, labels: List<String>, dev: String?, startOffsetMs: Long?,
    ) {
        // Reset the per-capture counters so values from an earlier run do not leak in.
        cfg.chunkSize = 0L; cfg.lastSegmentTime = -1L; cfg.totalMs = 0L

        // "default" and an empty name both become null, which leaves device choice to
        // AudioCapture.
        val exactMic: String? = dev?.takeIf { it != "default" && it.isNotEmpty() }

        val dir = AudioStorage.recordingsDir()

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
                    val probed = AudioCapture.audioFormatFor(handle).getOrNull()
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

                val speakerUpdates = uiState.value.liveCloudTranscription &&
                    uiState.value.transcriptionMode == TranscriptionMode.Cloud &&
                    cfg.label == "system"
                val useLabels = speakerUpdates && uiState.value.labelsEnabled && cfg.label == "system"
                val cloudSystemAudio = isCloudSystemAudio(
                    uiState.value.transcriptionMode,
                    uiState.value.audioSource,
                    uiState.value.liveCloudTranscription,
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
                    runCatching { authService.accessToken() }.getOrNull()
                } else null
                val apiKey = if (streamLive) {
                    apiKeyProvider?.let { provider -> runCatching { provider.apiKey() }.getOrNull() }
                } else null
                val contextPrompt = if (streamLive) {
                    runCatching { preferences.contextPrompt().firstOrNull() }.getOrNull()
                } else null

                if (streamLive) {
                    val streamLabels = if (useLabels) labels else emptyList()
                    // Formatting is always off in Local mode.
                    val formatting = if (uiState.value.transcriptionMode == TranscriptionMode.Local) false
                    else uiState.value.formattingEnabled
                    val language = uiState.value.language ?: Locale.getDefault().toLanguageTag()
                    // Local always includes the mic. Cloud includes it only when the source is Mic
                    // or Both, and any other mode never does.
                    val includeMic = if (uiState.value.transcriptionMode == TranscriptionMode.Local) {
                        true
                    } else if (uiState.value.transcriptionMode == TranscriptionMode.Cloud) {
                        setOf(AudioSource.Mic, AudioSource.Both).contains(uiState.value.audioSource)
                    } else {
                        false
                    }
                    val modeName = if (uiState.value.transcriptionMode == TranscriptionMode.Cloud) "cloud" else "local"
                    cfg.streamer = TranscriptStreamer.start(
                        this,
                        cfg.label,
                        realFormat.sampleRate,
                        realFormat.channels,
                        activeSid,
                        streamLabels,
                        { label, text -> onSegmentReceived(cfg, label, text) },
                        formatting,
                        language,
                        speakerUpdates,
                        includeMic,
                        modeName,
                        accessToken,
                        { message -> onSocketError(uploadAtEnd, cfg, message) },
                        if (speakerUpdates) { speakers, isFinal -> onSpeakersUpdate(cfg, speakers, isFinal) } else null,
                        { reason, elapsedMs -> onSessionFinalized(reason, elapsedMs) },
                        startOffsetMs,
                        apiKey,
                        contextPrompt,
                        uploadAtEnd,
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
                            runCatching { cfg.streamer?.onAudio?.invoke(buf, bytesRead) }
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
                            launch { streamer.close() }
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
        }
    }

    private fun publishSpeakers() {
        uiState.value = uiState.value.copy(speakers = speakerTracker.snapshot())
    }

    private fun onSpeakersUpdate(cfg: CaptureSession, speakers: List<String>, isFinal: Boolean) {
        // Speaker lists only matter for the system channel. The UI is republished only when the
        // tracker reports a change.
        if (cfg.label == "system" && speakerTracker.update(speakers, isFinal)) {
            publishSpeakers()
        }
    }

    private fun onSegmentReceived(cfg: CaptureSession, label: String, text: String) {
        // Detections come only from the system channel.
        if (cfg.label != "system") return
        // -1 stands for "no transcript yet", so no speaker is known.
        val lastSpeaker = uiState.value.transcripts.lastOrNull()?.speaker ?: -1
        val transcriptText = text.trim()
        val last = uiState.value.detections.lastOrNull()
        // Evita repetir la misma detección consecutiva
        if (last == null || last.label != label || last.text != transcriptText) {
            val list = uiState.value.detections + Detection(label, transcriptText, lastSpeaker)
            // Keep the newest 100 detections.
            val capped = if (list.size > 100) list.takeLast(100) else list
            uiState.value = uiState.value.copy(detections = capped)
        }
    }

    private fun onSocketError(uploadAtEnd: Boolean, cfg: CaptureSession, message: String) {
        when (mapErrorKind(message, uiState.value.transcriptionMode,
            uploadAtEnd, uiState.value.cloudEnabled != null)) {
            ErrorKind.QUOTA_EXCEEDED -> {
                Telemetry.dispatchEvent("recording_failed", mapOf(
                    "transcription_mode" to uiState.value.transcriptionMode.name,
                    "phase" to "websocket",
                    "error_class" to "QUOTA_EXCEEDED"
                ))
                uiState.update { it.copy(snackbarMessage = UiText.ResourceText(Res.string.snackbar_quota_exceeded)) }
                viewModelScope.launch { stopRecording() }
                usageTracker.onQuotaExceeded()
                stopRecording()
            }
            ErrorKind.MAX_CONCURRENT_SESSIONS -> {
                Telemetry.dispatchEvent("recording_failed", mapOf(
                    "transcription_mode" to uiState.value.transcriptionMode.name,
                    "phase" to "websocket",
                    "error_class" to "MAX_CONCURRENT_SESSIONS"
                ))
                uiState.update { it.copy(snackbarMessage = UiText.ResourceText(Res.string.snackbar_max_concurrent_sessions)) }
                stopRecording()
            }
            // Auto-finalised sessions report this kind; it is ignored and recording continues.
            ErrorKind.SUPPRESS_AUTO_FINALIZED -> Unit
            ErrorKind.NON_FATAL -> {
                println("[RecordVM] WS error non-fatal (mode=${uiState.value.transcriptionMode}, uploadAtEnd=$uploadAtEnd): $message")
                // Dropping the streamer stops live sends, since the read loop calls it through a
                // null check, while capture and the local file keep going.
                cfg.streamer = null
            }
            ErrorKind.FATAL -> {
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
     * The server ended the session. Keep its reason and elapsed time, refresh the history so the
     * new entry appears, and stop locally.
     */
    private fun onSessionFinalized(reason: String, elapsedMs: Long) {
        uiState.update { it.copy(sessionEndReason = reason, sessionEndElapsedMs = elapsedMs) }
        viewModelScope.launch { historyRepository.refresh() }
        stopRecording()
    }

    companion object {
        @JvmStatic
        fun isCloudSystemAudio(
            mode: TranscriptionMode, audioSource: AudioSource, assumeCap: Boolean,
        ): Boolean =
            mode == TranscriptionMode.Cloud &&
                (audioSource == AudioSource.System || audioSource == AudioSource.Both) &&
                !assumeCap

        @JvmStatic
        fun formatTranscript(segments: List<TranscriptSegmentDto>): String =
            segments.joinToString("\n") { "[Speaker ${it.speaker}] ${it.text}" }
    }
}
