/*
 * Runs one offline transcription of an audio file by launching the LocalWhisper native executable
 * and turning its JSON output into a FileProcessResult. runSuspend finds the binary and models,
 * checks that they exist, and builds a command line with GPU or CPU flags, optional VAD and
 * optional diarization arguments. It then starts the process and reads stdout and stderr until the
 * process exits. Lines from stderr that look like JSON become onProgress callbacks, and the other
 * lines are kept as crash context. The running process and the cancelled flag live on
 * WhisperRustService: they are set after start and cleared in finally. A non-zero exit is thrown
 * as RustProcessCrashException, which may lead to a retry on CPU through
 * WhisperRustService.retryOnCpu.
 */
package ai.garvozo.feature.record.service

import app.ui.AppDirs
import app.ui.BinaryLocator
import app.ui.BinaryNames
import app.ui.CrashReporter
import common.CpuCapability
import app.ui.GpuDetector
import app.ui.ModelDownloader
import app.ui.ProcessLauncher
import kotlinx.coroutines.CoroutineScope
import java.io.File
import kotlin.text.Charsets

/**
 * Holds the settings for a single run. forceCpu turns off GPU selection, and onProgress may be
 * null, in which case progress lines are parsed but ignored.
 */
private class ProcessFileCoroutine(
    private val model: ModelDownloader.ModelSize,
    private val audioFile: File,
    private val skipDiarization: Boolean,
    private val forceCpu: Boolean,
    private val onProgress: ((Int, String) -> Unit)?,
) {

    /**
     * Setup problems such as missing files or a failed device check come back as an unsuccessful
     * result rather than an exception. A native crash is either rethrown or handed to a CPU retry,
     * and any other exception becomes a failure result.
     */
    suspend fun runSuspend(scope: CoroutineScope): WhisperRustService.FileProcessResult {
        // Declared outside the try so the crash handler can read it. It stays false if anything
        // fails before the GPU decision is made.
        var attemptUsedGpu = false
        try {
            WhisperRustService.ensureExecutablePermissions()
            val locatedDir = BinaryLocator.locate()
            // When BinaryLocator finds nothing, the app's own bin directory is used. The same
            // directory also serves as the working directory and library path for the process.
            val binaryDir = locatedDir ?: AppDirs.getBinDir()
            val binary = File(binaryDir, BinaryNames.binaryName())
            val modelsDir = AppDirs.getModelsDir()
            val modelFile = File(modelsDir, model.fileName)

            val segmentModel = File(modelsDir, ModelDownloader.SegmentationModel.Pyannote30.fileName)
            val embeddingModel = File(modelsDir, ModelDownloader.SpeakerEmbeddingModel.NemoTitanetLarge.fileName)
            val vadModel = File(binaryDir, "ggml-silero-v6.2.0.bin")
            // The bundled VAD model is extracted only in the fallback case. A located directory is
            // expected to already contain it.
            if (locatedDir == null) {
                WhisperRustService.extractBundled("ggml-silero-v6.2.0.bin", vadModel)
            }
            if (!vadModel.exists() || vadModel.length() == 0L) {
                println("WhisperRustService: WARNING — Silero VAD model not bundled for this platform (${if (WhisperRustService.getOsName().contains("windows")) "windows-x64" else if (WhisperRustService.getOsName().contains("mac")) "macos" else "linux-x64"}). " +
                    "Long audio (>30–50min) may silently truncate. " +
                    "Add ggml-silero-v6.2.0.bin to composeApp/src/jvmMain/resources/native/<platform>/ to fix.")
            }

            // Checks run in this order and the first failure returns. An empty model or audio file
            // counts as missing, but the binary only has to exist and be executable, and the
            // diarization models only have to exist.
            if (!binary.exists() || !binary.canExecute()) return failureResult("LocalWhisper binary not found or not executable at ${binary.absolutePath}")
            if (!modelFile.exists() || modelFile.length() == 0L) return failureResult("Whisper model not found at ${modelFile.absolutePath}")
            if (!audioFile.exists() || audioFile.length() == 0L) return failureResult("Audio file not found at ${audioFile.absolutePath}")
            if (!skipDiarization && (!segmentModel.exists() || !embeddingModel.exists())) {
                return failureResult("Diarization models not found. Please ensure they are downloaded via Settings.")
            }

            println("WhisperRustService: Processing file ${audioFile.name} with model ${model.name}${if (skipDiarization) " (diarization skipped)" else ""}")
            if (!skipDiarization) {
                println("WhisperRustService: Using diarization models from ${modelsDir.absolutePath}")
            }
            CrashReporter.addBreadcrumb(
                category = "whisper",
                message = "processFile start",
                data = mapOf("model" to model.key, "skipDiarization" to skipDiarization, "fileSizeBytes" to audioFile.length()),
            )

            val command = mutableListOf(binary.absolutePath)

            // Adaptive GPU strategy: detect all devices and pick the best usable one.
            val devices = GpuDetector.listVulkanDevices(binary)
            // Even if usable devices are found, forceCpu always wins. Whether a device is usable
            // is decided by GpuDetector using the GPU_USABLE_ABS value passed in the lambda.
            val useGpu = !forceCpu && GpuDetector.hasUsableDeviceOr(devices) { GpuDetector.GPU_USABLE_ABS }
            // Remembered for the crash report and the CPU retry decision.
            attemptUsedGpu = useGpu

            if (forceCpu) {
                println("WhisperRustService: CPU-forced run (GPU crash fallback)")
            }

            if (useGpu) {
                // Falls back to device index 0 both when no device list was returned and when
                // pickBestUsable finds no candidate.
                val bestIndex = if (devices != null) {
                    GpuDetector.pickBestUsable(devices)?.index ?: 0
                } else {
                    0
                }
                command += listOf("--gpu", "--gpu-device", bestIndex.toString())
                println("WhisperRustService: Using GPU device index $bestIndex (processFile)")
            } else {
                command += "--cpu"
                println("WhisperRustService: running on CPU (--cpu, forceCpu=$forceCpu)")
            }

            // The device flags are added before the transcribe subcommand, and the model, audio
            // and output format flags come after it. stdout is later decoded as JSON, which relies
            // on the "--format json" option.
            command += listOf(
                "transcribe",
                "--model", modelFile.absolutePath,
                "--audio", audioFile.absolutePath,
                "--format", "json"
            )

            // Silero VAD gating — always enabled when the model is bundled
            if (vadModel.exists() && vadModel.length() > 0) {
                command += listOf("--vad-model", vadModel.absolutePath)
                println("WhisperRustService: VAD-gated transcription enabled (${vadModel.name})")
            }

            // These clustering and duration values are fixed here and are sent only when
            // diarization is requested, together with the provider that GpuDetector.detectBackend
            // returns.
            if (!skipDiarization) {
                command += listOf(
                    "--segment-model", segmentModel.absolutePath,
                    "--embedding-model", embeddingModel.absolutePath,
                    "--threshold", "0.65",
                    "--min-duration-on", "0.2",
                    "--min-duration-off", "0.5"
                )
                // Ask the detector which compute provider diarization should use.
                val diarizationProvider = GpuDetector.detectBackend()
                command += listOf("--diarization-provider", diarizationProvider)
            }

            val pb = ProcessBuilder(command)
            pb.directory(binaryDir)
            ProcessLauncher.addLibraryPath(pb, binaryDir)

            // Give up early with a readable message when the device check fails.
            if (!WhisperRustService.isDeviceReady(binaryDir)) {
                return failureResult(WhisperRustService.vulkanHelp())
            }

            val startTime = System.currentTimeMillis()
            val proc = pb.start()
            // Setting these on the service lets code outside this run see the live process.
            // isCancelled is read in the crash handler to tell a deliberate stop apart from a
            // crash.
            WhisperRustService.setProcess(proc)
            WhisperRustService.setCancelled(false)

            // Drain stderr on a background thread (parsing progress + keeping the tail of
            // the other lines for crash diagnostics), then consume stdout on this thread
            // before the blocking waitFor so both pipes are drained and the process can exit.
            val stderrTail = java.util.Collections.synchronizedList(mutableListOf<String>())
            // The tail keeps at most 50 plain stderr lines. When a 51st line arrives, the oldest
            // one is removed, so the crash message shows only the latest lines.
            val maxTailLines = 50
            val stderrThread = Thread {
                try {
                    proc.errorStream.bufferedReader(Charsets.UTF_8).use { reader ->
                        reader.forEachLine { rawLine ->
                            try {
                                // Any trimmed line that starts with "{" is treated as a
                                // ProgressUpdate. Its progress and stage values are passed on to
                                // onProgress.
                                if (rawLine.trim().startsWith("{")) {
                                    val progressUpdate = WhisperRustService.json.decodeFromString(WhisperRustService.ProgressUpdate.serializer(), rawLine)
                                    onProgress?.invoke(progressUpdate.progress, progressUpdate.stage)
                                } else {
                                    println("WhisperRustService [processFile STDERR]: $rawLine")
                                    stderrTail.add(rawLine)
                                    if (stderrTail.size > maxTailLines) stderrTail.removeAt(0)
                                }
                            } catch (e: Exception) {
                                // If a line looks like JSON but cannot be decoded, or the callback
                                // throws, it is logged and kept in the tail like any other stderr
                                // line.
                                println("WhisperRustService [processFile STDERR]: $rawLine")
                                stderrTail.add(rawLine)
                                if (stderrTail.size > maxTailLines) stderrTail.removeAt(0)
                            }
                        }
                    }
                } catch (_: Exception) {
                }
            }
            stderrThread.start()

            // readText blocks until the process closes stdout, so the whole JSON result is in
            // memory before waitFor is called.
            val stdout = proc.inputStream.bufferedReader(Charsets.UTF_8).use { it.readText() }.trim()
            val exitCode = proc.waitFor()
            // Waits at most one second for the stderr reader to finish, so the tail used below may
            // still be missing its last lines.
            stderrThread.join(1000L)
            val totalTimeMs = System.currentTimeMillis() - startTime

            if (exitCode != 0) {
                val tail = stderrTail.joinToString("\n")
                // Only the listed exit codes call CpuCapability.reset(). Every non-zero code,
                // listed or not, is thrown as a crash along with the stderr tail.
                when (exitCode) {
                    // Exit codes of an illegal instruction or an abort
                    -1073741795, 90, 132, 134 -> CpuCapability.reset()
                }
                throw WhisperRustService.RustProcessCrashException(
                    "LocalWhisper exited suspiciously with code $exitCode.\nNative C++ Logs:\n$tail",
                    exitCode
                )
            }

            // A clean exit with no output is a failure. Unlike the setup failures, it reports the
            // elapsed wall-clock time as processingTimeMs.
            if (stdout.isEmpty()) return WhisperRustService.FileProcessResult(
                success = false, segments = emptyList(),
                durationMs = 0, processingTimeMs = totalTimeMs, speakerCount = 0,
                detectedLanguage = null, error = "No output from LocalWhisper",
            )

            // If stdout is not valid result JSON, decoding throws, and the general catch below
            // turns that into a failure result.
            val rustResult = WhisperRustService.json.decodeFromString(WhisperRustService.RustTranscribeResult.serializer(), stdout)
            val segments = WhisperRustService.mergeSegments(rustResult.segments)
            // Truncates when converting to milliseconds: an audioDurationSec of 12.3456 becomes
            // 12345 ms.
            val durationMs = (rustResult.audioDurationSec * 1000).toLong()
            // Counts the distinct speakerId values after mergeSegments. For example, segments
            // labelled 0, 1, 0 give a count of 2.
            val detectedSpeakers = segments.map { it.speakerId }.distinct().size

            println("WhisperRustService: File processed in ${rustResult.inferenceTimeMs}ms (whisper) + ${rustResult.vadTimeMs}ms (vad) + ${rustResult.diarizeTimeMs}ms (diarize), ${segments.size} segments, $detectedSpeakers speakers, lang: ${rustResult.detectedLanguage}")
            CrashReporter.addBreadcrumb(
                category = "whisper",
                message = "processFile ok",
                data = mapOf(
                    "segments" to segments.size,
                    "speakers" to detectedSpeakers,
                    "vadMs" to rustResult.vadTimeMs,
                    "whisperMs" to rustResult.inferenceTimeMs,
                    "diarizationMs" to rustResult.diarizeTimeMs,
                    "modelLoadMs" to rustResult.modelLoadTimeMs,
                    "gpuUsed" to rustResult.gpuUsed,
                    "audioSec" to rustResult.audioDurationSec,
                ),
            )
            // processingTimeMs holds the native inference time, not the wall-clock time.
            // speakerCount is raised to at least 1, so a result with zero segments still reports
            // one speaker.
            return WhisperRustService.FileProcessResult(
                success = true,
                segments = segments,
                durationMs = durationMs,
                processingTimeMs = rustResult.inferenceTimeMs,
                speakerCount = detectedSpeakers.coerceAtLeast(1),
                detectedLanguage = rustResult.detectedLanguage,
                gpuUsed = rustResult.gpuUsed,
                modelLoadTimeMs = rustResult.modelLoadTimeMs,
                vadTimeMs = rustResult.vadTimeMs,
                whisperTimeMs = rustResult.inferenceTimeMs,
                diarizeTimeMs = rustResult.diarizeTimeMs,
                diarizationError = rustResult.diarizationError,
                rawSegmentCount = rustResult.segments.size,
            )
        } catch (e: WhisperRustService.RustProcessCrashException) {
            // This catch comes before the general Exception catch, so native crashes are handled
            // here and never end up as a plain failure result.
            System.err.println("Fatal Native Crash Detected:")
            e.printStackTrace()
            // A process we killed ourselves is not a crash.
            if (WhisperRustService.isCancelled()) {
                println("WhisperRustService: process was cancelled by us (exit ${e.exitCode}) — not reporting as a crash")
                // An exception thrown from a catch block skips the sibling catch clauses.
                // Cancelled runs therefore reach the caller as this exception, with no crash
                // report.
                throw e
            }
            CrashReporter.captureException(
                e,
                buildMap {
                    put("source", "whisper_rust_process_file")
                    put("model", model.key)
                    put("skip_diarization", skipDiarization.toString())
                    put("force_cpu", forceCpu.toString())
                    put("attempt_used_gpu", attemptUsedGpu.toString())
                    e.exitCode?.let { put("exit_code", it.toString()) }
                    WhisperRustService.describeExitStatus(e.exitCode)?.let { put("exit_status", it) }
                },
            )
            // The retry runs inside this catch, so the finally block below only runs after
            // retryOnCpu has returned.
            if (WhisperRustService.needsCpuRetry(attemptUsedGpu, forceCpu)) {
                return WhisperRustService.retryOnCpu(e, audioFile, model, skipDiarization, onProgress)
            }
            // No CPU retry applies: surface the crash.
            throw e
        } catch (e: Exception) {
            // Covers spawn errors, JSON decoding errors and anything else. If the exception has no
            // message, the error text reads "Exception: null".
            e.printStackTrace()
            CrashReporter.captureException(e, mapOf("source" to "whisper_rust_process_file", "model" to model.key))
            return failureResult("Exception: ${e.message}")
        } finally {
            // Runs on every path, including returns, rethrows and after a CPU retry, so the shared
            // process slot is cleared whatever the outcome.
            WhisperRustService.setProcess(null)
            // Clear the cancelled flag so the next run is never falsely treated as cancelled.
            WhisperRustService.setCancelled(false)
        }
    }

    /**
     * Used for failures before or outside the native run, so all timings, counts and the language
     * are zero or null.
     */
    private fun failureResult(message: String) = WhisperRustService.FileProcessResult(
        success = false, segments = emptyList(),
        durationMs = 0, processingTimeMs = 0, speakerCount = 0,
        detectedLanguage = null, error = message,
    )

}
