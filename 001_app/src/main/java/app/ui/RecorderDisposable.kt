package app.ui

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.MutableState

/**
 * Stops any active audio capture when the composable leaves composition.
 */
class RecorderDisposable(
    private val state: MutableState<PendingSubscription?>,
) : DisposableEffectResult {
    override fun dispose() {
        // Returns early when no session is active, so disposing twice or without recording is a
        // no-op.
        val session = MicTestScreen.readSession(state) ?: return
        AudioCapture.stopCapture(session)
        MicTestScreen.updateSession(state, null)
    }
}
