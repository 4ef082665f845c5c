/*
 * Runs one trial activation for a screen and reflects the outcome in Compose state. Progress text
 * is updated while it runs, error text is set on failure, and the busy flag is cleared afterwards.
 */
package app.ui

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

internal class ActivateLicenseJob(
    private val billing: BillingApi?,
    private val settings: SettingsStore,
    private val account: AuthService,
    private val code: String,
    private val days: Int,
    private val errorText: String,
    private val text: MutableState<String>,
    private val errorState: MutableState<String?>,
    private val inProgress: MutableState<Boolean>,
) {
    suspend fun launch(scope: CoroutineScope) {
        // Each progress message that activateTrial reports through this callback replaces the
        // shown text.
        val update = { value: String -> assignText(text, value) }
        val activation = activateTrial(billing, settings, account, code, days, update)
        // Only Failure sets the error. Granted and Unavailable leave errorState as it was.
        if (activation == EntitlementState.Failure) writeErrorState(errorState, errorText)
        // Reached after every returned result. If activateTrial throws, this line is skipped and
        // the busy flag stays set.
        writeFlagState(inProgress, false)
    }

    private fun assignText(state: MutableState<String>, value: String) = writeMessageState(state, value)
}

private fun writeErrorState(state: MutableState<String?>, value: String?) { state.value = value }

private fun writeFlagState(state: MutableState<Boolean>, value: Boolean) { state.value = value }

private fun writeMessageState(state: MutableState<String>, value: String) { state.value = value }
