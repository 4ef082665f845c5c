/*
 * Appends one level value to the waveform state list and keeps only the newest 30 entries, so
 * older values drop off the front.
 */
package app.ui

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

internal class LevelUpdateLambda(
    private val value: Float,
    private val waveform: MutableState<List<Float>>,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        MicTestScreen.updateWaveform(
            waveform,
            (MicTestScreen.readWaveform(waveform) + value).takeLast(30)
        )
    }
}
