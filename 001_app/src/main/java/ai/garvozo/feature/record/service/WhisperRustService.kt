/*
 * Manages a native transcription sidecar that ships inside the classpath: it copies the bundled
 * binary and its shared libraries into a bin directory, checks them against SHA-256 values from a
 * checksums resource, and probes the binary, re-extracting once if the probe fails. Transcription
 * starts the binary as a subprocess and reads JSON lines from stdout: progress objects go to a
 * callback, and the last result object is turned into merged segments. A failed GPU run is retried
 * once on the CPU. The running process and a cancel flag are shared with cancelProcessing and with
 * a shutdown hook. Extraction and the Vulkan check in ensureBinaries are expected to come before
 * probeBinary or transcribeFile.
 */
package ai.garvozo.feature.record.service

import app.ui.AppDirs
import app.ui.BinaryLocator
import app.ui.BinaryNames
import app.ui.CrashReporter
import app.ui.GpuDetector
import app.ui.ModelSize
import app.ui.ProcessLauncher
import app.ui.StderrCapture
import app.ui.Telemetry
import app.ui.TextTruncator
import app.ui.VulkanStubLocator
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import java.io.File
import java.nio.file.Files
import java.nio.file.StandardOpenOption
import java.security.MessageDigest
import java.util.concurrent.TimeUnit

/**
 * Singleton, so there is one process slot and one cancel flag for the whole JVM, and only one
 * transcription can be tracked for cancellation at a time.
 */
object WhisperRustService {

    /**
     * Set while a transcription subprocess runs and cleared in transcribeFile's finally block. It
     * is volatile because cancelProcessing and the shutdown hook read it from other threads.
     */
    @Volatile
    private var process: Process? = null

    /**
     * Reset to false when each transcribeFile starts and set by cancelProcessing. transcribeFile
     * checks it after the process exits, so a killed run is reported as "Cancelled" and not as a
     * crash.
     */
    @Volatile
    private var cancelled = false

    /**
     * Unknown keys are ignored, so extra fields in the binary's JSON output do not fail decoding
     * into the data classes below.
     */
    private val json = Json {
        ignoreUnknownKeys = true
    }

    init {
        // Ensure the native sidecar is not left orphaned if the JVM is stopped abruptly.
        Runtime.getRuntime().addShutdownHook(Thread {
            runCatching { process?.destroyForcibly() }
        })
    }

    /**
     * Lowercased once so every platform check below can use plain contains() matching, e.g.
     * "Windows 11" becomes "windows 11".
     */
    internal val osName = System.getProperty("os.name").lowercase()

    /**
     * Returns true when targetFile holds a usable copy of the bundled resource, either reused or
     * freshly written, and false on an unknown platform, a missing resource, a checksum failure or
     * any exception.
     */
    internal fun extractResource(resourceName: String, targetFile: File): Boolean {
        try {
            // Maps the OS name to the per-platform resource folder. The same folder name is used
            // as the section key in checksums.json.
            val platformDir = when {
                osName.contains("linux") -> "linux-x64"
                osName.contains("windows") -> "windows-x64"
                osName.contains("mac") -> "macos"
                else -> {
                    println("WhisperRustService: Unknown platform '$osName'. Extraction skipped.")
                    return false
                }
            }

            val resPath = "/native/$platformDir/$resourceName"
            val url = WhisperRustService::class.java.getResource(resPath)
            if (url == null) {
                println("WhisperRustService: [ERROR] Bundled resource NOT FOUND in classpath: $resPath")
                return false
            }

            val urlConnection = url.openConnection()
            // contentLengthLong is -1 when the length is unknown. The size > 0 test below then
            // fails, so the file is always re-extracted in that case.
            val size = urlConnection.contentLengthLong
            // SHA-256 pinning from `checksums.json`; verification is skipped if the
            // lookup yields no entry.
            val expectedSha256 = expectedSha256(platformDir, resourceName)

            // An existing file is reused only if its size matches and its hash matches, or if
            // there is no pinned hash. Otherwise it is deleted and rewritten.
            if (targetFile.exists()) {
                val sizeMatches = targetFile.length() == size && size > 0
                val hashMatches = expectedSha256 == null || sha256Hex(targetFile) == expectedSha256
                if (sizeMatches && hashMatches) {
                    return true
                }
                if (!hashMatches) {
                    println("WhisperRustService: Resource '$resourceName' SHA-256 mismatch on existing file. Re-extracting from classpath.")
                } else {
                    println("WhisperRustService: Resource '$resourceName' size mismatch (Expected $size, Found ${targetFile.length()}). Updating...")
                }
                targetFile.delete()
            }

            println("WhisperRustService: Extracting '$resourceName' ($size bytes) to ${targetFile.absolutePath}...")

            // TRUNCATE_EXISTING covers the case where the delete above did not remove the old
            // file, so no leftover bytes stay at the end.
            urlConnection.getInputStream().use { input ->
                Files.newOutputStream(
                    targetFile.toPath(),
                    StandardOpenOption.CREATE,
                    StandardOpenOption.TRUNCATE_EXISTING
                ).use { output ->
                    input.copyTo(output)
                }
            }

            // Post-extraction verification: a mismatch here means the bundled copy
            // itself is bad, so the binary is not handed to ProcessBuilder.
            if (expectedSha256 != null) {
                val actual = sha256Hex(targetFile)
                if (actual != expectedSha256) {
                    println("WhisperRustService: [CRITICAL ERROR] Freshly-extracted '$resourceName' failed SHA-256 check (expected=$expectedSha256 actual=$actual). Refusing to use binary.")
                    targetFile.delete()
                    return false
                }
            }

            // Apply execute permissions for POSIX environments (Linux/macOS).
            if (!osName.contains("win")) {
                // The return value is not checked. A failed chmod shows up later as a failed probe
                // or launch.
                targetFile.setExecutable(true)
            }

            println("WhisperRustService: [SUCCESS] Extracted '$resourceName'.")
            return true
        } catch (e: Exception) {
            println("WhisperRustService: [CRITICAL ERROR] Failed to extract '$resourceName': ${e.message}")
            e.printStackTrace()
            return false
        }
    }

    /**
     * Decodes a negative Windows process exit code into its NTSTATUS name
     * (e.g. `0xC0000135`) with a short explanation.
     * Returns `null` for ordinary (non-negative) exit codes or unknown values.
     */
    fun describeExitStatus(exitCode: Int?): String? {
        // Windows reports NTSTATUS failures as negative signed ints. Masking to 32 unsigned bits
        // recovers the hex code, e.g. -1073741515 becomes 0xC0000135.
        if (exitCode == null || exitCode >= 0) return null
        val u = exitCode.toLong() and 0xFFFFFFFFL
        val name = when (u) {
            0xC0000135L -> "STATUS_DLL_NOT_FOUND (a required DLL is missing)"
            0xC0000139L -> "STATUS_ENTRYPOINT_NOT_FOUND (a DLL was found but lacks an exported symbol — wrong version)"
            0xC0000142L -> "STATUS_DLL_INIT_FAILED (a DLL's init routine failed)"
            0xC000007BL -> "STATUS_INVALID_IMAGE_FORMAT (architecture mismatch, 32 vs 64-bit)"
            0xC0000005L -> "STATUS_ACCESS_VIOLATION"
            0xC000001DL -> "STATUS_ILLEGAL_INSTRUCTION (CPU lacks a SIMD feature the binary requires, typically AVX2)"
            0xC0000409L -> "STATUS_STACK_BUFFER_OVERRUN"
            else -> return null
        }
        // %08X gives eight upper-case hex digits, so the result reads like "0xC0000135
        // STATUS_DLL_NOT_FOUND (...)".
        return String.format("0x%08X %s", u, name)
    }

    /**
     * Probe the bundled `loomfyd` binary and, if the probe fails, re-extract it
     * once and probe again.
     *
     * The probe is parameterized via [probe] so a deterministic outcome can be
     * injected without spawning a real subprocess. The default runs
     * `loomfyd list-devices`.
     */
    suspend fun probeBinary(
        probe: (File) -> ProbeOutcome = { runProbe(it) },
        reExtract: (File) -> Boolean = { file ->
            file.delete()
            extractResource(file.name, file)
        },
        binDir: File? = null,
        packaged: Boolean? = null
    ): BinaryProbeReport = withContext(Dispatchers.IO) {
        // When no packaged flag is passed, the binary counts as packaged when BinaryLocator finds
        // no binary. A located binary is not self-healed, and the method returns SKIPPED.
        val isPackaged = packaged ?: (BinaryLocator.locate() == null)
        if (!isPackaged) {
            return@withContext BinaryProbeReport(RepairStatus.SKIPPED)
        }
        val dir = binDir ?: AppDirs.getBinDir()
        val binary = File(dir, BinaryNames.binaryName())
        // Flow: a passing first probe gives HEALTHY. If it fails, a failed re-extraction gives
        // FAILED with the first probe's details. Otherwise a second probe decides between HEALED
        // and FAILED.
        val first = safeProbe(probe, binary)
        if (first.ok) {
            return@withContext BinaryProbeReport(RepairStatus.HEALTHY, first.exitCode, first.stderrTail, packaged = true)
        }
        if (!reExtract(binary)) {
            return@withContext BinaryProbeReport(RepairStatus.FAILED, first.exitCode, first.stderrTail, packaged = true)
        }
        val second = safeProbe(probe, binary)
        BinaryProbeReport(
            if (second.ok) RepairStatus.HEALED else RepairStatus.FAILED,
            second.exitCode,
            second.stderrTail,
            packaged = true
        )
    }

    /** Runs [probe], turning anything it throws into a failed [ProbeOutcome]. */
    internal fun safeProbe(probe: (File) -> ProbeOutcome, binary: File): ProbeOutcome {
        return runCatching { probe(binary) }.getOrElse { e ->
            ProbeOutcome(false, stderrTail = "probe threw: ${e.message}")
        }
    }

    fun listDevicesCommand(binaryPath: String): List<String> = listOf(binaryPath, "list-devices")

    fun cpuCheckCommand(binaryPath: String): List<String> = listOf(binaryPath, "cpu-check")

    /**
     * Runs `loomfyd cpu-check` and parses its report. Returns `null` when the
     * binary is absent or the check is unavailable.
     */
    fun checkCpuSupport(binary: File? = null): CpuSupport? {
        // Returns null when the binary is missing, the check times out after 20 seconds, it exits
        // non-zero, its output does not parse, or anything throws. Only a clean run yields a
        // CpuSupport.
        return try {
            val binDir = BinaryLocator.locate() ?: AppDirs.getBinDir()
            val file = binary ?: File(binDir, BinaryNames.binaryName())
            if (!file.exists()) {
                null
            } else {
                val builder = ProcessBuilder(cpuCheckCommand(file.absolutePath))
                // The working directory and library path are set to the binary's own folder so it
                // can find the shared libraries extracted next to it.
                builder.directory(file.parentFile)
                ProcessLauncher.addLibraryPath(builder, file.parentFile)
                val proc = builder.start()
                val stderr = StderrCapture(proc.errorStream, "loomfyd/cpu-check")
                val output = proc.inputStream.bufferedReader().use { it.readText() }
                if (!proc.waitFor(20L, TimeUnit.SECONDS)) {
                    proc.destroyForcibly()
                    null
                } else if (proc.exitValue() != 0) {
                    println("[Preflight] cpu-check unavailable (exit ${proc.exitValue()}): ${stderr.tail()}")
                    null
                } else {
                    parseCpuSupport(output)
                }
            }
        } catch (e: Exception) {
            println("[Preflight] cpu-check threw: ${e.message}")
            null
        }
    }

    /**
     * Expects a JSON object whose "supported" value is exactly true or false. Any other value, or
     * a missing key, gives null. For example, {"supported":false,"missing":["avx2"]} gives
     * CpuSupport(false, [avx2], null).
     */
    fun parseCpuSupport(output: String): CpuSupport? {
        return try {
            val root = json.parseToJsonElement(output.trim()).jsonObject
            val supported = root["supported"]?.jsonPrimitive?.content?.toBooleanStrictOrNull() ?: return null
            // A missing or non-array "missing" value becomes an empty list. A non-primitive
            // element inside the array throws, and the catch below turns that into null.
            val missing = (root["missing"] as? JsonArray)?.mapNotNull { it.jsonPrimitive.content } ?: emptyList()
            val arch = root["arch"]?.jsonPrimitive?.content
            CpuSupport(supported, missing, arch)
        } catch (e: Exception) {
            null
        }
    }

    /**
     * Runs the list-devices subcommand as a health check. Exit 0 means ok. A timeout after 45
     * seconds, or an exception, gives a failure with a null exit code.
     */
    internal fun runProbe(binary: File): ProbeOutcome {
        return try {
            val builder = ProcessBuilder(listDevicesCommand(binary.absolutePath))
            builder.directory(binary.parentFile)
            ProcessLauncher.addLibraryPath(builder, binary.parentFile)
            val proc = builder.start()
            val stderr = StderrCapture(proc.errorStream, "loomfyd/list-devices")
            if (!proc.waitFor(45L, TimeUnit.SECONDS)) {
                proc.destroyForcibly()
                // When stderr captured nothing, a fixed timeout text is used so the report always
                // has a reason.
                ProbeOutcome(false, stderrTail = stderr.tail() ?: "probe timed out after 45s")
            } else {
                val exitCode = proc.exitValue()
                ProbeOutcome(exitCode == 0, exitCode, stderr.tail())
            }
        } catch (e: Exception) {
            ProbeOutcome(false, stderrTail = "probe threw: ${e.message}")
        }
    }

    /**
     * Looks up checksums.json → platform section → file name. A missing resource, section or entry
     * gives null, and callers then skip hash verification for that file.
     */
    fun expectedSha256(platformDir: String, fileName: String): String? {
        return try {
            val stream = WhisperRustService::class.java.getResourceAsStream("/native/checksums.json") ?: return null
            val text = stream.bufferedReader().use { it.readText() }
            val root = json.parseToJsonElement(text).jsonObject
            val section = root[platformDir]?.jsonObject ?: return null
            val entry = section[fileName]?.jsonPrimitive?.content
            // Lowercased to match the lowercase hex produced by sha256Hex, so the checksums file
            // may use either case.
            entry?.lowercase()
        } catch (e: Exception) {
            println("WhisperRustService: Failed to read checksums.json (${e.message}); skipping SHA-256 check.")
            null
        }
    }

    /**
     * The sherpa C/C++ API libraries `loomfyd` links against plus ONNX Runtime
     * (and, on Windows, the MSVC runtime DLLs) for the given platform.
     */
    fun sherpaLibraryNames(platformDir: String): List<String> {
        // Accepts either a resource folder name or a raw OS name, since ensureBinaries passes
        // osName. Only the "windows" and "mac" substrings matter, and everything else is treated
        // as a .so platform.
        val isWindows = platformDir.lowercase().contains("windows")
        val isMac = platformDir.lowercase().contains("mac")
        val ext = when {
            isWindows -> ".dll"
            isMac -> ".dylib"
            else -> ".so"
        }
        // For example, "linux-x64" yields libsherpa-onnx-c-api.so, libsherpa-onnx-cxx-api.so and
        // libonnxruntime.so. On Windows the names have no lib prefix.
        val prefix = if (isWindows) "" else "lib"
        val names = mutableListOf(
            "${prefix}sherpa-onnx-c-api$ext",
            "${prefix}sherpa-onnx-cxx-api$ext",
        )
        when {
            isMac -> {
                names.add("libonnxruntime.1.24.4.dylib")
                names.add("libonnxruntime.1.17.1.dylib")
            }
            isWindows -> {
                names.add("onnxruntime.dll")
                names.add("onnxruntime_providers_shared.dll")
                names.add("msvcp140.dll")
                names.add("msvcp140_1.dll")
                names.add("vcruntime140.dll")
                names.add("vcruntime140_1.dll")
            }
            else -> names.add("libonnxruntime.so")
        }
        return names
    }

    /**
     * Streams the file in 64 KiB chunks, so large binaries are hashed without being loaded into
     * memory at once.
     */
    fun sha256Hex(file: File): String {
        val digest = MessageDigest.getInstance("SHA-256")
        file.inputStream().use { input ->
            val buffer = ByteArray(65536)
            var read: Int
            // read returns -1 at end of stream, which ends the loop.
            while (input.read(buffer).also { read = it } > 0) {
                digest.update(buffer, 0, read)
            }
        }
        // Each byte becomes two lowercase hex digits, giving a 64-character string.
        return digest.digest().joinToString("") { "%02x".format(it) }
    }

    /**
     * Result handed to callers of transcribeFile. Timings are in milliseconds. On cancellation,
     * success is false and error is "Cancelled".
     */
    data class FileProcessResult(
        val success: Boolean,
        val segments: List<MergedSegment>,
        val audioDurationMs: Long,
        val processingTimeMs: Long,
        val numSpeakers: Int,
        val detectedLanguage: String?,
        val error: String? = null,
        val isGpu: Boolean = false,
        val modelLoadMs: Long = 0,
        val vadMs: Long = 0,
        val whisperMs: Long = 0,
        val diarizationMs: Long = 0,
        val diarizationError: String? = null,
        val filteredSegmentCount: Int = 0
    )

    /**
     * Field names are snake_case to match the binary's JSON keys directly. Every field has a
     * default, so keys missing from the output decode to zero, false, empty or null.
     */
    @Serializable
    data class RustTranscribeResult(
        val segments: List<RustSegment> = emptyList(),
        val model_load_time_ms: Long = 0,
        val vad_time_ms: Long = 0,
        val inference_time_ms: Long = 0,
        val diarize_time_ms: Long = 0,
        val audio_duration_sec: Double = 0.0,
        val gpu_used: Boolean = false,
        val detected_language: String? = null,
        // Local diarization failure reason.
        val diarization_error: String? = null
    )

    /**
     * start and end are in the binary's time units. mergeSegments multiplies them by 10 to get
     * milliseconds.
     */
    @Serializable
    data class RustSegment(
        val text: String,
        val start: Long,
        val end: Long,
        val speaker_id: Int? = null
    )

    /**
     * Timestamps here are in milliseconds. A segment without a speaker is assigned speaker 0.
     */
    @Serializable
    data class MergedSegment(
        val text: String,
        val speaker_id: Int,
        val start_ms: Long,
        val end_ms: Long
    )

    /**
     * Decoded from any stdout object that contains a "progress" key.
     */
    @Serializable
    data class ProgressUpdate(
        val progress: Int,
        val stage: String
    )

    /**
     * The non-greedy match removes each bracketed tag on its own. For example, "[music] hi
     * [laughs]" becomes " hi ", which trims to "hi". A greedy pattern would remove the whole
     * string.
     */
    private val bracketPattern = Regex("""\[.*?\]""")

    /** Thrown when the native process produces no usable result. Carries the exit
     *  code so callers can escalate. */
    class RustProcessCrashException(message: String, val exitCode: Int?) : Exception(message)

    /** Strips bracketed annotations, converts timestamps to milliseconds and drops empty segments. */
    fun mergeSegments(segments: List<RustSegment>): List<MergedSegment> {
        // For example, a segment with start 150, end 420 and text "[noise]" maps to 1500–4200 ms
        // with empty text and is then dropped by the filter.
        return segments.map { seg ->
            MergedSegment(
                text = seg.text.replace(bracketPattern, "").trim(),
                speaker_id = seg.speaker_id ?: 0,
                start_ms = seg.start * 10,
                end_ms = seg.end * 10
            )
        }.filter { it.text.isNotEmpty() }
    }

    /**
     * Extracts the bundled native libraries and the `loomfyd` binary into the
     * binary directory, then checks that a Vulkan loader is usable.
     */
    suspend fun ensureBinaries(
        extract: (String, File) -> Boolean = { name, target -> extractResource(name, target) },
        binDir: File? = null,
        packaged: Boolean? = null,
        osNameOverride: String? = null,
        checkVulkan: Boolean? = null
    ): Boolean = withContext(Dispatchers.IO) {
        // Returns true only if every library and the binary were extracted and, unless checkVulkan
        // is false, a Vulkan loader or stub is available.
        val dir = binDir ?: AppDirs.getBinDir()
        val binaryName = BinaryNames.binaryName()
        // A non-packaged install is only checked for presence and is never extracted. A null
        // packaged flag is treated the same as true.
        if (packaged == false) {
            return@withContext File(dir, binaryName).exists()
        }
        dir.mkdirs()
        // Libraries come before the binary in this list, and all() stops at the first failed
        // extraction, so later files are not attempted.
        val names = sherpaLibraryNames(osNameOverride ?: osName) + binaryName
        if (!names.all { extract(it, File(dir, it)) }) {
            return@withContext false
        }
        if (checkVulkan == false) true else ensureVulkanLoader(dir)
    }

    /** A CPU retry is only worth it when the failed run used the GPU. */
    fun needsCpuRetry(gpuAttempted: Boolean, cpuForced: Boolean): Boolean =
        gpuAttempted && !cpuForced

    /** Second-pass CPU-only run after a GPU crash. Logs the start and end of
     *  the retry as breadcrumbs and telemetry events. */
    private suspend fun retryOnCpu(
        exitCode: RustProcessCrashException,
        inputFile: File,
        modelSize: ModelSize,
        disableDiarization: Boolean,
        onProgress: ((progress: Int, stage: String) -> Unit)?
    ): FileProcessResult {
        // These properties are shared by the retry-started and retry-finished events, so both
        // carry the same crash context.
        val baseProps = mapOf<String, Any?>(
            "model_id" to modelSize.id,
            "exit_code" to exitCode.exitCode,
            "exit_status" to describeExitStatus(exitCode.exitCode),
            "file_name" to inputFile.name,
            "audio_bytes" to inputFile.length(),
            "skip_diarization" to disableDiarization
        )
        // Wrapped in runCatching so that a telemetry failure cannot stop the retry.
        runCatching {
            Telemetry.dispatchEvent(
                event = "local_whisper_cpu_retry_started",
                properties = baseProps + ("error_detail" to TextTruncator.truncateMiddle(exitCode.message ?: ""))
            )
        }
        println("WhisperRustService: GPU attempt crashed (exit ${exitCode.exitCode}) — retrying on CPU")
        val started = System.currentTimeMillis()
        return try {
            // Calls back into transcribeFile with forceCpu = true, which limits the chain to at
            // most one retry.
            val retried = transcribeFile(
                inputFile,
                modelSize,
                disableDiarization,
                forceCpu = true,
                onProgress = onProgress
            )
            logCpuRetry(started, baseProps, modelSize, exitCode, retried.success, retried.error, retried.segments.size)
            retried
        } catch (cpuError: Throwable) {
            logCpuRetry(started, baseProps, modelSize, exitCode, false, cpuError.message, 0)
            // The caller sees the original GPU crash and its exit code, not the CPU error. The CPU
            // error is only recorded by logCpuRetry.
            throw exitCode // CPU retry failed too — throw the original crash
        }
    }

    /**
     * Runs `loomfyd` on [inputFile]. Progress lines on stdout are forwarded to
     * [onProgress]; a crashed GPU run is retried once on the CPU.
     */
    suspend fun transcribeFile(
        inputFile: File,
        modelSize: ModelSize = ModelSize.Medium,
        disableDiarization: Boolean = false,
        forceCpu: Boolean = false,
        onProgress: ((progress: Int, stage: String) -> Unit)? = null
    ): FileProcessResult = withContext(Dispatchers.IO) {
        val started = System.currentTimeMillis()
        // The flag is reset before the process starts. A cancel issued before this line is
        // therefore lost.
        cancelled = false
        val binDir = BinaryLocator.locate() ?: AppDirs.getBinDir()
        val binary = File(binDir, BinaryNames.binaryName())
        val command = mutableListOf(
            binary.absolutePath, "transcribe",
            "--input", inputFile.absolutePath,
            "--model", modelSize.id
        )
        // Optional flags are appended after the fixed arguments. --cpu is what marks a run as not
        // GPU-attempted for the retry decision.
        if (disableDiarization) command.add("--no-diarize")
        if (forceCpu) command.add("--cpu")

        val builder = ProcessBuilder(command)
        builder.directory(binDir)
        ProcessLauncher.addLibraryPath(builder, binDir)
        val proc = builder.start()
        // Published for cancelProcessing and the shutdown hook, which destroy this process if it
        // is still running.
        process = proc
        val stderr = StderrCapture(proc.errorStream, "loomfyd/transcribe")
        var result: RustTranscribeResult? = null
        val exitCode = try {
            proc.inputStream.bufferedReader().useLines { lines ->
                for (line in lines) {
                    // Lines that are not JSON objects are skipped. Objects with a "progress" key
                    // are progress updates, and any other object becomes the result, so the last
                    // such object wins.
                    val obj = runCatching { json.parseToJsonElement(line).jsonObject }.getOrNull() ?: continue
                    if (obj.containsKey("progress")) {
                        val update = json.decodeFromJsonElement(ProgressUpdate.serializer(), obj)
                        onProgress?.invoke(update.progress, update.stage)
                    } else {
                        result = json.decodeFromJsonElement(RustTranscribeResult.serializer(), obj)
                    }
                }
            }
            // Reached only after stdout closes, so the process has already finished writing or has
            // been killed.
            proc.waitFor()
        } finally {
            // Cleared even if reading throws, so a later cancel does not target a finished
            // process.
            process = null
        }

        // Checked before the exit code, because a forcibly destroyed process exits non-zero and
        // would otherwise be treated as a crash and retried.
        if (cancelled) {
            return@withContext FileProcessResult(
                false, emptyList(), 0, System.currentTimeMillis() - started, 0, null, error = "Cancelled"
            )
        }

        val parsed = result
        // A zero exit without any result object is also treated as a crash. The stderr tail, when
        // present, becomes the exception message.
        if (exitCode != 0 || parsed == null) {
            val crash = RustProcessCrashException(
                stderr.tail() ?: "loomfyd exited with code $exitCode",
                exitCode
            )
            if (needsCpuRetry(gpuAttempted = !forceCpu, cpuForced = forceCpu)) {
                return@withContext retryOnCpu(crash, inputFile, modelSize, disableDiarization, onProgress)
            }
            throw crash
        }

        val merged = mergeSegments(parsed.segments)
        FileProcessResult(
            success = true,
            segments = merged,
            audioDurationMs = (parsed.audio_duration_sec * 1000).toLong(),
            processingTimeMs = System.currentTimeMillis() - started,
            numSpeakers = merged.map { it.speaker_id }.distinct().size,
            detectedLanguage = parsed.detected_language,
            isGpu = parsed.gpu_used,
            modelLoadMs = parsed.model_load_time_ms,
            vadMs = parsed.vad_time_ms,
            whisperMs = parsed.inference_time_ms,
            diarizationMs = parsed.diarize_time_ms,
            diarizationError = parsed.diarization_error,
            filteredSegmentCount = parsed.segments.size
        )
    }

    /** Copies [input] into [workDir] and returns the copy. */
    suspend fun copyToWorkDir(input: File, workDir: File): File = withContext(Dispatchers.IO) {
        // overwrite = true replaces an existing file of the same name in workDir.
        workDir.mkdirs()
        input.copyTo(File(workDir, input.name), overwrite = true)
    }

    /**
     * Sets the flag before killing the process, so transcribeFile sees cancelled once its read
     * loop ends. Calling it with no running process only sets the flag.
     */
    fun cancelProcessing() {
        try {
            cancelled = true
            process?.destroyForcibly()
        } catch (e: Exception) {
            println("WhisperRustService: Failed to cancel file processing -> ${e.message}")
        }
    }

    fun vulkanMissingMessage(os: String = osName): String {
        // Windows is detected by the "win" substring, and every other OS gets the Linux package
        // hints.
        val hint = if (os.lowercase().contains("win")) {
            "Update your graphics driver (the Vulkan runtime ships with it), or install the Vulkan Runtime from https://vulkan.lunarg.com/."
        } else {
            "Install it via: sudo apt install libvulkan1 (Debian/Ubuntu), sudo dnf install vulkan-loader (Fedora), or sudo pacman -S vulkan-icd-loader (Arch)."
        }
        return "Vulkan runtime library is missing. $hint"
    }

    /** True when a system Vulkan loader or the bundled stub is available. */
    private suspend fun ensureVulkanLoader(binDir: File): Boolean {
        // A system loader is preferred. The stub in binDir is the fallback, and with it
        // transcription runs on the CPU only.
        if (GpuDetector.isVulkanLoaderPresent()) {
            return true
        }
        if (VulkanStubLocator.locate(binDir) != null) {
            println("WhisperRustService: no system Vulkan loader — proceeding with the bundled vulkan-1.dll stub (CPU-only transcription).")
            return true
        }
        System.err.println("WhisperRustService: ${vulkanMissingMessage()} The bundled loomfyd binary links against it and cannot start without it.")
        return false
    }

    private fun logCpuRetry(
        started: Long,
        baseProps: Map<String, Any?>,
        modelSize: ModelSize,
        exitCode: RustProcessCrashException,
        success: Boolean,
        error: String?,
        segmentCount: Int
    ) {
        // Duration is measured from the start of the retry, so it covers only the CPU pass.
        val durationMs = System.currentTimeMillis() - started
        // Telemetry and the breadcrumb are each guarded separately, so a failure in one does not
        // skip the other and never changes the retry outcome.
        runCatching {
            Telemetry.dispatchEvent(
                event = "local_whisper_cpu_retry_finished",
                properties = baseProps + mapOf(
                    "recovered" to success,
                    "retry_duration_ms" to durationMs,
                    "segment_count" to segmentCount,
                    "error_detail" to error?.let { TextTruncator.truncateMiddle(it) }
                )
            )
        }
        runCatching {
            CrashReporter.addBreadcrumb(
                category = "whisper",
                message = if (success) "cpu retry recovered in ${durationMs}ms"
                else "cpu retry failed in ${durationMs}ms",
                data = mapOf(
                    "model" to modelSize.id,
                    "original_exit_code" to exitCode.exitCode
                )
            )
        }
    }

    /** Outcome of one self-heal `probeBinary` run. */
    enum class RepairStatus {
        /** Binary loaded cleanly from the start — nothing to do. */
        HEALTHY,
        /** Binary was broken; it was re-extracted and passed the second probe. */
        HEALED,
        /** The probe failed and re-extracting did not fix it. */
        FAILED,
        /** Probe skipped because the binary is not the packaged one. */
        SKIPPED
    }

    /**
     * Detailed outcome of a probe run. [exitCode] is the process exit code or
     * `null` when the probe itself threw or timed out, and [stderrTail] is the
     * captured stderr.
     */
    data class ProbeOutcome(
        val ok: Boolean,
        val exitCode: Int? = null,
        val stderrTail: String? = null
    )

    /** Result of the self-heal pass over the `loomfyd` binary. */
    data class BinaryProbeReport(
        val result: RepairStatus,
        val exitCode: Int? = null,
        val stderrTail: String? = null,
        val packaged: Boolean = false
    )

    /** Parsed output of `loomfyd cpu-check`: whether the CPU is supported and
     *  which required instruction sets are missing. */
    data class CpuSupport(val supported: Boolean, val missing: List<String>, val arch: String?)
}
