package app.ui

import androidx.compose.material3.SnackbarDuration
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.SnackbarResult
import androidx.compose.runtime.MutableState
import androidx.compose.ui.platform.ClipboardManager
import androidx.compose.ui.text.AnnotatedString

/**
 * Resolves the portal URL ([BillingApi.openPortal]), clears the busy flag
 * and opens the URL in the browser. When no URL is returned nothing else
 * happens; when opening fails, a long-lived snackbar with a Copy action
 * offers to copy the URL to the clipboard.
 */
internal class CheckoutLauncher(
    private val billing: BillingApi,
    private val snackbarHostState: SnackbarHostState,
    private val failedMessage: String,
    private val failedAction: String,
    private val clipboard: ClipboardManager,
    private val copiedMessage: String,
    private val busy: MutableState<Boolean>,
) {
    suspend fun launch() {
        val url = billing.openPortal()
        // Cleared before any snackbar is shown, so the busy indicator never stays on while the
        // failure snackbar waits for the user; it is also cleared when no URL came back.
        busy.value = false
        // A null URL ends silently with no message; the snackbar path runs only when a URL exists
        // but the browser would not open it.
        if (url == null || openInBrowser(url)) return
        val result = snackbarHostState.showSnackbar(
            message = failedMessage,
            actionLabel = failedAction,
            duration = SnackbarDuration.Long,
        )
        // Only an explicit Copy tap copies the URL; a timeout or dismissal leaves the clipboard
        // untouched.
        if (result == SnackbarResult.ActionPerformed) {
            clipboard.setText(AnnotatedString(url))
            snackbarHostState.showSnackbar(copiedMessage)
        }
    }
}
