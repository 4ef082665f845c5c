/*
 * Writes each pair of guest and send-to-account flags into the view model's own flag holders and
 * into its UI state, so both copies hold the same values.
 */
package app.ui

import kotlinx.coroutines.flow.FlowCollector

internal class FlagsCollector(
    private val viewModel: HistoryViewModel,
) : FlowCollector<Pair<Boolean, Boolean>> {
    override suspend fun emit(value: Pair<Boolean, Boolean>) {
        applyFlags(value)
    }

    private fun applyFlags(flags: Pair<Boolean, Boolean>) {
        // The first element is the guest flag and the second is the send-to-account flag.
        val (isGuest, canSend) = flags
        viewModel.isGuestMode.value = isGuest
        viewModel.canSendToAccount.value = canSend
        viewModel.mutableUiState.value = viewModel.mutableUiState.value.copy(
            isGuestMode = isGuest,
            canSendToAccount = canSend
        )
    }
}
