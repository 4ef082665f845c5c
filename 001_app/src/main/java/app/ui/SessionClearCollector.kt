package app.ui

import kotlinx.coroutines.flow.FlowCollector

/**
 * Clears the [AuthService] session whenever `true` is emitted.
 */
internal class SessionClearCollector(
    private val authService: AuthService,
) : FlowCollector<Boolean> {
    /**
     * A false emission is ignored, so it never restores or re-checks a session.
     */
    override suspend fun emit(value: Boolean) {
        if (value) authService.clearSession()
    }
}
