/*
 * Shows one snackbar through the given host, suspending until it is dismissed.
 */
package app.ui

import androidx.compose.material3.SnackbarHostState

/**
 * Shows the snackbar message.
 */
private suspend fun snackbarMessageCoroutine(snackbarHostState: SnackbarHostState, message: String) {
    snackbarHostState.showSnackbar(message)
}
