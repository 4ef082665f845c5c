package app.ui

import java.io.ByteArrayInputStream
import javax.sound.sampled.AudioFormat
import javax.sound.sampled.AudioInputStream
import javax.sound.sampled.AudioSystem
import kotlin.math.PI
import kotlin.math.sin
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Synthesizes tones as mono 16-bit PCM and plays them on the default audio device.
 */
object ActionRouter {

    private const val SAMPLE_RATE = 44_100
    /**
     * Must agree with SAMPLE_RATE. Signed, mono and little-endian, so each frame is 2 bytes.
     */
    private val FORMAT = AudioFormat(44_100f, 16, 1, true, false)

    /**
     * Synthesizes and plays a [Tone] off the calling thread. Fire-and-forget:
     * playback failures are logged, never propagated.
     */
    fun play(tone: Tone) {
        // Each call gets its own scope and clip, so overlapping plays are independent and never
        // cancelled.
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val pcm = synthesize(tone)
                // A tone with no segments returns before any clip is acquired.
                if (pcm.isEmpty()) return@launch
                val frames = pcm.size.toLong() / FORMAT.frameSize
                val stream = AudioInputStream(ByteArrayInputStream(pcm), FORMAT, frames)
                val clip = AudioSystem.getClip()
                try {
                    clip.open(stream)
                    clip.start()
                    // Wait for the clip's length plus a small margin before closing it.
                    delay(clip.microsecondLength.let { it / 1000 } + 50)
                } finally {
                    // Closing in finally releases the clip even if start or the delay fails.
                    // Errors from close are ignored.
                    runCatching { clip.close() }
                }
            } catch (e: Throwable) {
                println("[ToneSynthesizer] Playback failed: ${e.message}")
            }
        }
    }

    /**
     * Renders the whole tone to mono 16-bit PCM. Each segment steps its phase
     * by the instantaneous frequency of its linear frequency ramp, so a
     * constant-pitch segment is a pure sine while a sweep bends smoothly,
     * calculated sample by sample.
     */
    fun synthesize(tone: Tone): ByteArray {
        val segments = tone.segments
        if (segments.isEmpty()) return ByteArray(0)
        // Integer ms-to-samples truncates, e.g. 35 ms → 1543 samples. renderSegment uses the same
        // formula, so the writes fill the array exactly.
        val gapSamples = tone.gapMs * SAMPLE_RATE / 1000
        val totalSamples = segments.sumOf { it.durationMs * SAMPLE_RATE / 1000 }
            .plus(gapSamples * (segments.size - 1).coerceAtLeast(0))
        // Two bytes per 16-bit sample.
        val pcm = ByteArray(totalSamples * 2)
        var cursor = 0
        segments.forEachIndexed { index, segment ->
            cursor += renderSegment(segment, pcm, cursor)
            if (index < segments.lastIndex && gapSamples > 0) {
                // Gap bytes are skipped, and the new array is already zero.
                cursor += gapSamples * 2  // silence gap stays zeroed
            }
        }
        return pcm
    }

    /** Writes one segment's samples at [offset]; returns the bytes written. */
    private fun renderSegment(segment: ToneSegment, pcm: ByteArray, offset: Int): Int {
        val numSamples = segment.durationMs * SAMPLE_RATE / 1000
        // The half-length cap keeps attack and release from overlapping. A 1 ms attack is 44
        // samples.
        val attackSamples = (segment.attackMs * SAMPLE_RATE / 1000).coerceAtMost(numSamples / 2)
        val releaseSamples = (segment.releaseMs * SAMPLE_RATE / 1000).coerceAtMost(numSamples / 2)

        // LINEAR FREQUENCY SWEEP:
        // The oscillator's rate (instantaneous frequency) ramps linearly from
        // startFreqHz to endFreqHz, which means its phase integrates the ramp:
        //   rate(t) = startFreqHz + chirpRate * t / durationSeconds
        //   phase(t) = 2π ∫ rate = 2π ( startFreqHz·t + chirpRate·t²/(2·durationSeconds) ).
        // When startFreqHz == endFreqHz, chirpRate == 0 and this collapses to
        // the pure-sine phase 2π·f·t.
        val durationSeconds = segment.durationMs / 1000.0
        val chirpRate = segment.endFreqHz - segment.startFreqHz

        // A 0 ms segment renders no samples, so the durationSeconds division is never reached.
        for (i in 0 until numSamples) {
            val t = i.toDouble() / SAMPLE_RATE
            val phase = 2.0 * PI * (segment.startFreqHz * t + chirpRate * t * t / (2 * durationSeconds))
            val fundamental = sin(phase)

            // ADDITIVE SYNTHESIS (+ PHASE TRACKING):
            // Steal a portion of the sound from the fundamental and give it
            // to the 2nd harmonic (doubles the input frequency f).
            // Because the phase was integrated across the sweep, the harmonic
            // follows the bent pitch correctly.
            val harmonic = if (segment.harmonicAmplitude > 0.0) sin(phase * 2) * segment.harmonicAmplitude else 0.0

            // Subtle volume envelope to reduce plosive noise at start or end.
            val env = when {
                i < attackSamples -> i.toDouble() / attackSamples.toDouble()
                // Zero attack or release samples make these branches unreachable, so there is no
                // division by zero.
                i >= numSamples - releaseSamples -> (numSamples - i).toDouble() / releaseSamples.toDouble()
                else -> 1.0
            }

            // Dividing by 1 + harmonicAmplitude keeps the mixed peak within ±1. The clamp matters
            // only for an amplitude above 1.
            val value = (((fundamental + harmonic) / (1.0 + segment.harmonicAmplitude)) * env * segment.amplitude * Short.MAX_VALUE)
                .toInt().coerceIn(Short.MIN_VALUE.toInt(), Short.MAX_VALUE.toInt())

            val frameOffset = offset + i * 2
            // Low byte first, matching the little-endian FORMAT.
            pcm[frameOffset] = (value and 0xFF).toByte()
            pcm[frameOffset + 1] = ((value shr 8) and 0xFF).toByte()
        }
        return numSamples * 2
    }
}
