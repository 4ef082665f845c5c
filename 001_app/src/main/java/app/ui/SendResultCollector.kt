/*
 * Reacts to sync events only for sessions that have an entry in the view model's sendPending map.
 * A send success removes the entry and shows a success message. A final failure removes the entry
 * and shows the failure. A failure that will retry shows a queued-retry notice only when the
 * entry's flag is false, then sets the flag to true so later retries for that session show nothing
 * new.
 */
package app.ui

import kotlinx.coroutines.flow.FlowCollector
import garvozo.composeapp.generated.resources.Res
import garvozo.composeapp.generated.resources.history_send_queued_retry
import garvozo.composeapp.generated.resources.history_send_success

internal class SendResultCollector(
    private val viewModel: HistoryViewModel,
) : FlowCollector<SessionSyncManager.SyncEvent> {
    override suspend fun emit(value: SessionSyncManager.SyncEvent) {
        handleSendResult(value)
    }

    private fun handleSendResult(event: SessionSyncManager.SyncEvent) {
        // Events for a session with no sendPending entry return here and leave the UI state
        // unchanged.
        val manual = viewModel.sendPending[event.sessionId] ?: return
        when (event) {
            is SessionSyncManager.SyncEvent.Sent -> {
                viewModel.sendPending.remove(event.sessionId)
                viewModel.mutableUiState.value = viewModel.mutableUiState.value.copy(
                    actionError = ErrorMessage.ResourceMessage(Res.string.history_send_success),
                )
            }

            is SessionSyncManager.SyncEvent.Failed -> {
                // When willRetry is false the failure is final, so the entry is dropped even if a
                // retry notice was shown before.
                if (!event.willRetry) {
                    viewModel.sendPending.remove(event.sessionId)
                    viewModel.mutableUiState.value = viewModel.mutableUiState.value.copy(
                        actionError = event.failure,
                    )
                } else if (!manual) {
                    viewModel.sendPending[event.sessionId] = true
                    viewModel.mutableUiState.value = viewModel.mutableUiState.value.copy(
                        actionError = ErrorMessage.ResourceMessage(Res.string.history_send_queued_retry),
                    )
                }
            }
        }
    }
}
