package app.ui

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState

/**
 * Runs the update check and shows the outcome as a snackbar.
 */
private suspend fun updateStatusCoroutine(starter: ServiceStarter, messageTemplate: String, messageTemplate2: String, messageTemplate3: String, snackbarHostState: SnackbarHostState, checkStartedAt: MutableState<Long>, checking: MutableState<Boolean>) {
    try {
        starter.start()
        // Reads the state only after start returns; the cast throws if it isn't an UpdateStatus.
        val message = when (val state = starter.state().value as UpdateStatus) {
            is UpdateStatus.SoftNotify -> messageTemplate.format(state.latest.version)
            is UpdateStatus.StronglyRecommended -> messageTemplate.format(state.latest.version)
            is UpdateStatus.ForceUpdate -> messageTemplate.format(state.latest?.version ?: "?")
            is UpdateStatus.CheckFailed -> messageTemplate2
            UpdateStatus.UpToDate, UpdateStatus.Ignored -> messageTemplate3
        }
        snackbarHostState.showSnackbar(message)
        // Recorded only after the snackbar closes, and skipped if the check throws.
        checkStartedAt.value = System.currentTimeMillis()
    } finally {
        // Always clears the checking flag, even on failure or cancellation, so the check can run
        // again.
        checking.value = false
    }
}
