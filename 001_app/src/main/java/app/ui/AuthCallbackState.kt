/*
 * Keeps an optional authorization code in a state flow, shared through one companion instance:
 * setCode publishes a code and clearCode resets it to null.
 */
package app.ui

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

class AuthCallbackState {
    private val codeState = MutableStateFlow<String?>(null)
    val code: StateFlow<String?> = codeState.asStateFlow()

    fun setCode(value: String) {
        codeState.value = value
    }

    fun clearCode() {
        codeState.value = null
    }

    companion object {
        val instance = AuthCallbackState()
    }
}
