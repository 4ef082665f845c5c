// Stand-in (stubs/) for the local engine binary `loomfyd`, a native program of the product that
// cannot be had. Started through the launcher script native/linux-x64/loomfyd (stubs/src/main/
// resources), which the app extracts into its bin directory like the real binary. It answers the
// subcommands the app calls, in the formats the app parses:
//   list-devices   one line per compute device, exit 0
//   cpu-check      {"supported":true,"missing":[],"arch":...}
//   list-gpus      {"devices":[]} (no GPU is used)
//   transcribe     progress lines {"progress":N,"stage":...}, then the result JSON. With --input
//                  (WhisperRustService) progress goes to stdout; with --audio (ProcessFileCoroutine)
//                  to stderr and stdout holds only the result.
//   aec            --mic --reference --output [--initial-delay-ms]: NLMS echo cancelling, 16 kHz WAV out
// Input audio is the app's Ogg/Opus recordings or WAV (stubs.audio). There is no speech
// recognition: each segment is a speech region found by loudness in the input audio, its text
// naming the region's number, times and level. Times are in 10 ms units.
// Exit codes: 0 ok, 1 failure (message on stderr), 2 bad usage.
package stubs.engine

import java.io.File
import java.io.PrintStream
import kotlin.math.log10
import kotlin.math.max
import kotlin.math.sqrt
import kotlin.system.exitProcess
import stubs.audio.SAMPLE_RATE
import stubs.audio.readAudioMono16k
import stubs.audio.writeWavMono16k

private const val FRAME = SAMPLE_RATE * 30 / 1000

fun main(args: Array<String>) {
    val command = args.firstOrNull { it in setOf("list-devices", "cpu-check", "list-gpus", "transcribe", "aec") }
    val options = args.filter { it != command }
    val code = try {
        when (command) {
            "list-devices" -> { println("0: cpu (${arch()}, ${Runtime.getRuntime().availableProcessors()} threads)"); 0 }
            "cpu-check" -> { println("""{"supported":true,"missing":[],"arch":"${arch()}"}"""); 0 }
            "list-gpus" -> { println("""{"devices":[]}"""); 0 }
            "transcribe" -> transcribe(options)
            "aec" -> aec(options)
            else -> { System.err.println("usage: loomfyd [--cpu|--gpu --gpu-device N] <list-devices|cpu-check|list-gpus|transcribe|aec> [options]"); 2 }
        }
    } catch (e: Exception) {
        System.err.println("loomfyd: ${e.message ?: e.javaClass.simpleName}")
        1
    }
    System.out.flush()
    exitProcess(code)
}

private fun arch(): String = when (val a = System.getProperty("os.arch")) {
    "amd64" -> "x86_64"
    "arm64" -> "aarch64"
    else -> a
}

private fun option(options: List<String>, name: String): String? =
    options.indexOf(name).takeIf { it >= 0 }?.let { options.getOrNull(it + 1) }

private fun transcribe(options: List<String>): Int {
    val audioPath = option(options, "--audio") ?: option(options, "--input")
        ?: run { System.err.println("transcribe: --input or --audio is required"); return 2 }
    // The --audio form keeps stdout for the result alone.
    val progressOut: PrintStream = if ("--audio" in options) System.err else System.out
    fun progress(p: Int, stage: String) {
        progressOut.println("""{"progress":$p,"stage":"$stage"}""")
        progressOut.flush()
    }
    val diarize = "--no-diarize" !in options && ("--audio" !in options || "--segment-model" in options)
    val minOn = option(options, "--min-duration-on")?.toDoubleOrNull() ?: 0.2
    val minOff = option(options, "--min-duration-off")?.toDoubleOrNull() ?: 0.5

    progress(0, "loading")
    val samples = readAudioMono16k(File(audioPath))
    progress(10, "vad")
    val vadStart = System.currentTimeMillis()
    val levels = frameLevels(samples)
    val regions = speechRegions(levels, minOn, minOff)
    val vadMs = System.currentTimeMillis() - vadStart
    progress(20, "transcribing")
    val inferenceStart = System.currentTimeMillis()
    val segments = regions.mapIndexed { i, r ->
        if (regions.size > 1) progress(20 + 70 * (i + 1) / regions.size, "transcribing")
        val startCs = r.first.toLong() * 3
        val endCs = (r.last + 1).toLong() * 3
        val peak = (r.first..r.last).maxOf { levels[it] }
        val text = "Speech ${i + 1}: ${clock(startCs)} to ${clock(endCs)}, peak ${"%.0f".format(peak)} dBFS"
        """{"text":"$text","start":$startCs,"end":$endCs,"speaker_id":0}"""
    }
    val inferenceMs = System.currentTimeMillis() - inferenceStart
    progress(100, "done")
    val diarizationError = if (diarize) "\"speaker diarization is not available in the stand-in engine\"" else "null"
    println(
        """{"segments":[${segments.joinToString(",")}],"model_load_time_ms":0,"vad_time_ms":$vadMs,""" +
            """"inference_time_ms":$inferenceMs,"diarize_time_ms":0,"audio_duration_sec":${samples.size.toDouble() / SAMPLE_RATE},""" +
            """"gpu_used":false,"detected_language":null,"diarization_error":$diarizationError}"""
    )
    return 0
}

/** Level of each 30 ms frame in dBFS. */
private fun frameLevels(samples: ShortArray): DoubleArray =
    DoubleArray(samples.size / FRAME) { f ->
        var sum = 0.0
        for (i in f * FRAME until (f + 1) * FRAME) sum += samples[i].toDouble() * samples[i]
        val rms = sqrt(sum / FRAME) / 32768.0
        if (rms <= 0.0) -120.0 else 20 * log10(rms)
    }

/**
 * Frame ranges louder than a threshold 12 dB over the noise floor (the 10th percentile level),
 * kept between -50 and -30 dBFS; gaps shorter than [minOff] s are bridged, regions shorter than
 * [minOn] s dropped.
 */
private fun speechRegions(levels: DoubleArray, minOn: Double, minOff: Double): List<IntRange> {
    if (levels.isEmpty()) return emptyList()
    val floor = levels.sorted()[levels.size / 10]
    val threshold = (floor + 12).coerceIn(-50.0, -30.0)
    val framesPerSec = 1000.0 / 30
    val raw = mutableListOf<IntRange>()
    var start = -1
    for (i in levels.indices) {
        val loud = levels[i] >= threshold
        if (loud && start < 0) start = i
        if (!loud && start >= 0) { raw += start until i; start = -1 }
    }
    if (start >= 0) raw += start until levels.size
    val merged = mutableListOf<IntRange>()
    for (r in raw) {
        val last = merged.lastOrNull()
        if (last != null && (r.first - last.last - 1) < minOff * framesPerSec) merged[merged.size - 1] = last.first..r.last
        else merged += r
    }
    return merged.filter { (it.last - it.first + 1) >= max(1.0, minOn * framesPerSec) }
}

private fun clock(centis: Long): String = "%d:%05.2f".format(centis / 6000, (centis % 6000) / 100.0)

/** Normalised LMS echo canceller: removes from the mic what a 256-tap filter predicts from the reference. */
private fun aec(options: List<String>): Int {
    val mic = option(options, "--mic")
    val ref = option(options, "--reference")
    val out = option(options, "--output")
    if (mic == null || ref == null || out == null) {
        System.err.println("aec: --mic, --reference and --output are required")
        return 2
    }
    val delay = (option(options, "--initial-delay-ms")?.toIntOrNull() ?: 0) * SAMPLE_RATE / 1000
    val m = readAudioMono16k(File(mic))
    val r = readAudioMono16k(File(ref))
    val taps = 256
    val w = DoubleArray(taps)
    val x = DoubleArray(taps)
    var energy = 0.0
    val cleaned = ShortArray(m.size) { n ->
        val rn = r.getOrNull(n - delay)?.toDouble()?.div(32768.0) ?: 0.0
        energy += rn * rn - x[taps - 1] * x[taps - 1]
        System.arraycopy(x, 0, x, 1, taps - 1)
        x[0] = rn
        var y = 0.0
        for (k in 0 until taps) y += w[k] * x[k]
        val e = m[n] / 32768.0 - y
        val mu = 0.5 / (energy + 1e-6)
        for (k in 0 until taps) w[k] += mu * e * x[k]
        (e * 32767).coerceIn(-32768.0, 32767.0).toInt().toShort()
    }
    writeWavMono16k(File(out), cleaned)
    println("aec: ${m.size} samples, delay ${delay * 1000 / SAMPLE_RATE} ms -> $out")
    return 0
}
