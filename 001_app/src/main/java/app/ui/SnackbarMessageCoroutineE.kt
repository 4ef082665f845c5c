package app.ui

import androidx.compose.material3.SnackbarHostState

/**
 * Presents a snackbar notification to the user.
 */
private suspend fun snackbarMessageCoroutineE(snackbarHostState: SnackbarHostState, message: String) {
    // Suspends until the snackbar is dismissed or times out.
    snackbarHostState.showSnackbar(message)
}
