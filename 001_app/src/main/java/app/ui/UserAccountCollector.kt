package app.ui

import ai.garvozo.auth.UserAccountDto
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update

class UserAccountCollector(
    private val viewModel: RecordingViewModel,
) : FlowCollector<UserAccountDto?> {
    override suspend fun emit(account: UserAccountDto?) {
        // A null account leaves the state untouched and does not clear earlier entitlements.
        if (account != null) {
            viewModel.uiState.update { state ->
                withUserAccount(
                    applyAccountEntitlements(
                        state = state,
                        account = account,
                    ),
                    account = account,
                )
            }
            // Refresh the live session cap with the updated account
            if (viewModel.uiState.value.isRecording) {
                // Read after the update so the clamp sees the entitlements just applied.
                val state = viewModel.uiState.value
                // Elapsed time truncates to whole seconds, e.g. 90500 ms since startTime gives 90.
                viewModel.lastSegmentCount = clampSessionMinutes(
                    requestedMinutes = viewModel.lastSegmentCount,
                    elapsedSeconds = ((System.currentTimeMillis() - viewModel.startTime) / 1000).toInt(),
                    estimateMinutes = state.streamEstimateMinutes,
                    planMaxSessionSeconds = state.planMaxSessionSeconds,
                    isUnlimitedCredits = state.isUnlimitedCredits,
                    isRealtime = state.transcriptionMode == ProcessingLocation.Cloud && state.realtimeEnabled,
                )
                viewModel.currentQuestion = resolveCapReason(viewModel.lastSegmentCount, state.planMaxSessionSeconds)
            }
        }
    }
}
