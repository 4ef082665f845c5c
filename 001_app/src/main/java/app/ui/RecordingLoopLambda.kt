/*
 * Runs an endless capture loop that copies each chunk read from the session into the output
 * stream. At most once per 40 ms it computes an RMS level from that chunk and posts it to the
 * waveform on the main dispatcher through LevelUpdateLambda.
 */
package app.ui

import androidx.compose.runtime.MutableState
import java.io.ByteArrayOutputStream
import kotlin.jvm.internal.Ref
import kotlin.math.sqrt
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

/**
 * Reads PCM chunks from the capture session, updates the waveform at ~25 fps,
 * and appends bytes to [output]. Exits when the coroutine is cancelled.
 */
internal class RecordingLoopLambda(
    private val session: PendingSubscription,
    private val output: ByteArrayOutputStream,
    private val lastTime: Ref.LongRef,
    private val waveform: MutableState<List<Float>>,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val buf = ByteArray(65536)
        while (true) {
            // A failed read counts as zero bytes, so errors take the short-delay branch instead of
            // ending the loop.
            val n = AudioCapture.readChunk(session, buf).getOrDefault(0)
            if (n > 0) {
                output.write(buf, 0, n)
                val now = System.currentTimeMillis()
                if (now - lastTime.element > 40L) {
                    lastTime.element = now
                    var sum = 0.0
                    var i = 0
                    // Decodes little-endian 16-bit samples and skips a trailing odd byte; bytes
                    // 0x00,0x80 give -32768 because the high byte is sign-extended.
                    while (i < n - 1) {
                        val lo = buf[i].toInt() and 0xFF
                        val hi = (buf[i + 1].toInt() shl 8)
                        val s = (lo or hi).let { if (it > 32767) it - 65536 else it }
                        sum += s.toDouble() * s
                        i += 2
                    }
                    val rms = sqrt(sum / (n / 2).coerceAtLeast(1))
                    val raw = (rms / 32768.0).toFloat()
                    // Square root lifts quiet signals: rms 3277 gives raw≈0.1, sqrt≈0.316, times
                    // 1.5≈0.47.
                    val norm = (sqrt(raw) * 1.5f).coerceIn(0f, 1f)
                    withContext(Dispatchers.Main, LevelUpdateLambda(norm, waveform))
                }
            } else {
                delay(5L)
            }
        }
    }
}
