package ai.garvozo.feature.history.data

import app.ui.AuthState
import app.ui.Outcome
import kotlinx.coroutines.flow.FlowCollector

/**
 * Collector for the auth state. On a transition to `NotAuthenticated` it
 * cancels the running sync `Job`, clears it and resets the repository's
 * `summaryState` to `Outcome.Idle`.
 */
internal class StateCollector(
    private val repository: HistoryRepository,
) : FlowCollector<AuthState> {
    override suspend fun emit(value: AuthState) {
        if (value is AuthState.NotAuthenticated) {
            // Cancel before clearing, because once nulled the running job can no longer be reached
            // from here.
            repository.syncJob?.cancel()
            repository.syncJob = null
            repository.summaryState.value = Outcome.Idle
        }
    }
}
