package app.ui

import androidx.compose.material3.SnackbarHostState

/**
 * Presents a snackbar with [message].
 */
private suspend fun snackbarMessageCoroutineD(snackbarHostState: SnackbarHostState, message: String) {
    // Suspends until the snackbar is dismissed or times out.
    snackbarHostState.showSnackbar(message)
}
