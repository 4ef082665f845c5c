package app.ui

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState

/**
 * Runs the update check and shows the outcome as a snackbar.
 */
private suspend fun updateStatusCoroutine(starter: ServiceStarter, messageTemplate: String, messageTemplate2: String, messageTemplate3: String, snackbarHostState: SnackbarHostState, checkStartedAt: MutableState<Long>, checking: MutableState<Boolean>) {
    try {
        starter.start()
        // Reads the state only after start returns; the cast throws if it isn't a ShellState.
        val message = when (val state = starter.state().value as ShellState) {
            is ShellState.SoftNotify -> messageTemplate.format(state.latest.version)
            is ShellState.StronglyRecommended -> messageTemplate.format(state.latest.version)
            is ShellState.ForceUpdate -> messageTemplate.format(state.latest?.version ?: "?")
            is ShellState.CheckFailed -> messageTemplate2
            ShellState.UpToDate, ShellState.Ignored -> messageTemplate3
        }
        snackbarHostState.showSnackbar(message)
        // Recorded only after the snackbar closes, and skipped if the check throws.
        checkStartedAt.setCheckStartedAt(System.currentTimeMillis())
    } finally {
        // Always clears the checking flag, even on failure or cancellation, so the check can run
        // again.
        checking.setChecking(false)
    }
}
