/*
 * Clears the account session each time the collected Boolean flow emits true; an emitted false
 * does nothing.
 */
package app.ui

import kotlinx.coroutines.flow.FlowCollector

private class ToggleCollector(
    private val accountService: AuthService,
) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        onEnabledChanged(value)
    }

    private suspend fun onEnabledChanged(value: Boolean) {
        if (value) accountService.clearSession()
    }
}
