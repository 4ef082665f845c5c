/*
 * Collects auth states, storing extractMessage's result as the view model's sessionId and
 * requesting a usage refresh once authenticated.
 */
package app.ui

import kotlinx.coroutines.flow.FlowCollector

class AuthEventCollector(
    private val viewModel: RecordingViewModel,
) : FlowCollector<AuthState> {
    override suspend fun emit(authState: AuthState) {
        viewModel.sessionId = extractMessage(authState)
        if (authState is AuthState.Authenticated) {
            viewModel.handleIntent(RecordingIntent.RefreshUsage)
        }
    }
}
