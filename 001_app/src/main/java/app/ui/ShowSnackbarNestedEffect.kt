/*
 * A coroutine body that shows a single preset message through the snackbar host, suspending until
 * the snackbar closes.
 */
package app.ui

import androidx.compose.material3.SnackbarHostState

import kotlinx.coroutines.CoroutineScope

private class ShowSnackbarNestedEffect(private val hostState: androidx.compose.material3.SnackbarHostState, private val message: String) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        hostState.showSnackbar(message)
    }
}
