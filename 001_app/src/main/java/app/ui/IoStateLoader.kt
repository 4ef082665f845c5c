package app.ui

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Runs the preflight checks on `Dispatchers.IO` and stores the outcome in
 * the given state.
 */
class IoStateLoader(
    private val settings: SettingsStore,
    private val state: MutableState<PreflightWarning?>,
) {
    /**
     * The scope is unused; the caller suspends until the checks finish and the state is written.
     */
    suspend fun runWith(scope: CoroutineScope) {
        withContext(Dispatchers.IO) {
            // The state is written from an IO thread, not the main thread.
            state.value = runPreflightChecks(settings)
        }
    }
}
