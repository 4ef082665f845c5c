/*
 * A coroutine body that shows its fixed message in the given snackbar host and suspends until that
 * snackbar goes away.
 */
package app.ui

import androidx.compose.material3.SnackbarHostState

import kotlinx.coroutines.CoroutineScope

private class ShowSnackbarCopyEffect(private val hostState: androidx.compose.material3.SnackbarHostState, private val message: String) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        hostState.showSnackbar(message)
    }
}
