package app.ui

import androidx.compose.runtime.DisposableEffectResult
import ui.HistoryEvent

/** Fires [HistoryEvent.CloseDetail] when the composable leaves the tree. */
class SelectionDisposeEffect(
    private val viewModel: HistoryViewModel,
) : DisposableEffectResult {
    override fun dispose() {
        // Runs on every removal from composition, so the selection is cleared even when the user
        // did not close it.
        viewModel.onAction(HistoryEvent.CloseDetail)
    }
}
