/*
 * A coroutine body that shows one fixed snackbar message. The selection click handler launches it
 * when nothing more may be selected.
 */
package app.ui

import androidx.compose.material3.SnackbarHostState

import kotlinx.coroutines.CoroutineScope

internal class ShowSnackbarClickEffect(private val hostState: androidx.compose.material3.SnackbarHostState, private val message: String) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        hostState.showSnackbar(message)
    }
}
