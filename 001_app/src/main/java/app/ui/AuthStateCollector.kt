/*
 * Turns each auth state into a session action: SessionPolicy decides from guest status and
 * open-scope status whether the controller opens or closes its guest scope.
 */
package app.ui

import kotlinx.coroutines.flow.FlowCollector

internal class AuthStateCollector(
    private val controller: GuestSessionController
) : FlowCollector<AuthState> {
    override suspend fun emit(value: AuthState) {
        val current = controller.scope.value
        // A scope that exists but is already closed counts as not open.
        val hasOpen = current != null && !current.closed
        when (SessionPolicy.decide(
            isGuest = value is AuthState.NotAuthenticated,
            hasOpenScope = hasOpen
        )) {
            SessionAction.OPEN -> controller.openSession()
            SessionAction.CLOSE -> controller.closeScope()
            SessionAction.NONE -> Unit
        }
    }
}
