/*
 * A coroutine body that posts one fixed message to a snackbar host and waits until it is
 * dismissed.
 */
package app.ui

import androidx.compose.material3.SnackbarHostState

import kotlinx.coroutines.CoroutineScope

private class ShowSnackbarEffect(private val hostState: androidx.compose.material3.SnackbarHostState, private val message: String) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        hostState.showSnackbar(message)
    }
}
