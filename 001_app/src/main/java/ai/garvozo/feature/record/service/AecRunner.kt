package ai.garvozo.feature.record.service

import app.ui.AppDirs
import app.ui.BinaryLocator
import app.ui.BinaryNames
import app.ui.ProcessLauncher
import java.io.File
import java.util.concurrent.TimeUnit
import kotlin.concurrent.thread

/**
 * Run the native AEC. Takes the mic recording + the reference (system) recording
 * and returns a cleaned-mic WAV, or `null` when either input is missing/empty, the engine
 * binary is missing, the subprocess times out/exits non-zero, produces no
 * output, or anything throws.
 */
object AecRunner {
    suspend operator fun invoke(micWav: File, referenceWav: File): File? {
        try {
            if (!micWav.exists() || micWav.length() == 0L) {
                return null
            }
            if (!referenceWav.exists() || referenceWav.length() == 0L) {
                return null
            }

            // binDir also serves as the working directory and is passed to addLibraryPath.
            val binDir = BinaryLocator.find() ?: AppDirs.getBinDir()
            val binPath = File(binDir, BinaryNames.binaryName())
            if (!binPath.exists() || !binPath.canExecute()) {
                println("WhisperRustService: AEC skipped — binary missing at ${binPath.absolutePath}")
                return null
            }

            // The cleaned mic lands in aec_tmp/ under the data dir.
            val aecDir = File(AppDirs.getDataDir(), "aec_tmp").apply { mkdirs() }
            // Each run gets a uniquely named file, so concurrent runs don't collide. The file
            // exists, empty, from this point on, which is why every failure path below deletes it.
            val output = File.createTempFile("aec_", "_mic_clean.wav", aecDir)

            val cmd = listOf<String>(
                binPath.absolutePath, "aec",
                "--mic", micWav.absolutePath,
                "--reference", referenceWav.absolutePath,
                "--output", output.absolutePath,
                "--initial-delay-ms", "0",
            )

            println("WhisperRustService: Running AEC ${micWav.name} (ref ${referenceWav.name})")
            val pb = ProcessBuilder(cmd).apply {
                directory(binDir)
                ProcessLauncher.addLibraryPath(this, binDir)
                // Stderr is merged into stdout so that a single reader drains both and the logs
                // show both.
                redirectErrorStream(true)
            }
            val start = System.currentTimeMillis()
            val p = pb.start()
            val outBuf = StringBuffer()
            val reader = thread(isDaemon = true) {
                runCatching {
                    p.inputStream.bufferedReader().useLines { lines -> lines.forEach { outBuf.append(it).append('\n') } }
                }
            }
            val finished = p.waitFor(2, TimeUnit.MINUTES)
            if (finished) reader.join()
            // The output collected so far is read before the timeout check, so the timeout
            // message includes whatever the process printed.
            val out = outBuf.toString()
            if (!finished) {
                p.destroyForcibly()
                println("WhisperRustService: AEC timed out, output ignored. stdout=$out")
                output.delete()
                return null
            }
            // The elapsed time covers waiting for exit plus reading stdout.
            val elapsed = System.currentTimeMillis() - start
            if (p.exitValue() != 0) {
                println("WhisperRustService: AEC exited ${p.exitValue()} after ${elapsed}ms. stdout=$out")
                output.delete()
                return null
            }
            // A zero exit with a still-empty temp file is treated as failure rather than returning
            // a blank WAV.
            if (!output.exists() || output.length() == 0L) {
                println("WhisperRustService: AEC produced empty output, ignoring.")
                output.delete()
                return null
            }
            println("WhisperRustService: AEC done in ${elapsed}ms, output=${output.absolutePath} (${output.length()} bytes)")
            return output
        } catch (e: Exception) {
            println("WhisperRustService: AEC threw ${e.message}")
            return null
        }
    }
}
