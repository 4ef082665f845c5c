// Stand-in (stubs/) for an audio capture device: these machines have no microphone or system
// audio. It plays the WAV file named by the system property `garvozo.capture.wav` (or the env var
// GARVOZO_CAPTURE_WAV) as 16 kHz mono s16le chunks paced in real time, then silence; only silence
// when no file is named. The capture layer's CaptureSource hands chunks() to its runner the same
// way as a real device's stream.
package stubs.capture

import java.io.File
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import stubs.audio.SAMPLE_RATE
import stubs.audio.readWavMono16k

object WavCaptureDevice {
    const val ID = "stand-in-wav"
    const val NAME = "Stand-in device (WAV file)"

    /** The WAV file the device plays, or null for silence. */
    fun wavFile(): File? =
        (System.getProperty("garvozo.capture.wav") ?: System.getenv("GARVOZO_CAPTURE_WAV"))
            ?.takeIf { it.isNotBlank() }
            ?.let { File(it) }

    /**
     * 16 kHz mono s16le chunks of [chunkMillis] each, one per [chunkMillis] of wall time, until
     * the collector stops: the file's samples first, then silence.
     */
    fun chunks(chunkMillis: Int = 100): Flow<ByteArray> = flow {
        val samples = wavFile()?.let { readWavMono16k(it) } ?: ShortArray(0)
        val perChunk = SAMPLE_RATE * chunkMillis / 1000
        val startNanos = System.nanoTime()
        var sent = 0L
        while (true) {
            val chunk = ByteArray(perChunk * 2)
            for (i in 0 until perChunk) {
                val s = samples.getOrNull((sent + i).toInt())?.toInt() ?: 0
                chunk[2 * i] = s.toByte()
                chunk[2 * i + 1] = (s shr 8).toByte()
            }
            sent += perChunk
            // Paced against the start time, so the stream keeps real time however long emit takes.
            val dueNanos = startNanos + sent * 1_000_000_000L / SAMPLE_RATE
            delay(((dueNanos - System.nanoTime()) / 1_000_000L).coerceAtLeast(0L))
            emit(chunk)
        }
    }
}
