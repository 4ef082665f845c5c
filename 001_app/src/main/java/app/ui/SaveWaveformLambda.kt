/*
 * Passes the stored audio bytes, peak, level and tag to AudioCapture.appendSamples. It returns
 * null without calling it when no bytes are stored, and Unit otherwise.
 */
package app.ui

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

internal class SaveWaveformLambda(
    private val audioBytes: MutableState<ByteArray?>,
    private val tag: String,
    private val peak: MutableIntState,
    private val level: MutableIntState,
) : suspend (CoroutineScope) -> Unit? {
    override suspend fun invoke(scope: CoroutineScope): Unit? {
        val bytes = MicTestScreen.readAudioBytes(audioBytes) ?: return null
        AudioCapture.appendSamples(bytes, MicTestScreen.readPeak(peak), MicTestScreen.readLevel(level), tag)
        return Unit
    }
}
