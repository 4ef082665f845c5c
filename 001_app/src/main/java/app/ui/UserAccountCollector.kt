/*
 * Applies each non-null account to the UI state. While recording, it then recomputes the session
 * balance and its limit reason from the new plan values. Null emissions leave the state untouched.
 */
package app.ui

import ai.garvozo.auth.UserAccountDto
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update

class UserAccountCollector(
    private val viewModel: RecordingViewModel,
) : FlowCollector<UserAccountDto?> {
    override suspend fun emit(account: UserAccountDto?) {
        if (account != null) {
            viewModel.uiState.update { state ->
                state.applyAccountEntitlements(account).withUserAccount(account)
            }
            // Refresh the live session cap with the updated account
            if (viewModel.uiState.value.isRecording) {
                val state = viewModel.uiState.value
                // Elapsed time is whole seconds since startTimeMillis, e.g. 90500 ms gives 90. The
                // cap applies only to cloud realtime transcription.
                viewModel.balanceSeconds = clampSessionMinutes(
                    minutes = viewModel.balanceSeconds,
                    elapsedMinutes = ((System.currentTimeMillis() - viewModel.startTimeMillis) / 1000).toInt(),
                    extraHours = state.streamEstimateMinutes,
                    capMinutes = state.planMaxSessionSeconds,
                    isUnlimited = state.isUnlimitedCredits,
                    applyCap = state.transcriptionMode == ProcessingLocation.Cloud && state.realtimeEnabled,
                )
                // This uses the freshly clamped balance, so the reason matches the new value.
                viewModel.limitReason = resolveCapReason(viewModel.balanceSeconds, state.planMaxSessionSeconds)
            }
        }
    }
}
