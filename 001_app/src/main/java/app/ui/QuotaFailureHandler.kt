package app.ui

import kotlinx.coroutines.CoroutineScope
import garvozo.composeapp.generated.resources.Res
import garvozo.composeapp.generated.resources.recording_stopped_due_to_balance

/**
 * Shows the localized notice that the recording was stopped because the balance ran out.
 */
class QuotaFailureHandler(
    private val viewModel: RecordingViewModel,
) {
    suspend operator fun invoke(coroutineScope: CoroutineScope) {
        // Passed as a resource reference rather than a resolved string, unlike getString
        // elsewhere.
        val msg = Res.string.recording_stopped_due_to_balance
        viewModel.showNotification(msg)
    }
}
