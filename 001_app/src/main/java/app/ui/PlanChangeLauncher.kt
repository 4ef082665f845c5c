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
internal class PlanChangeLauncher(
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
        // Reset before the snackbar, since showSnackbar suspends until dismissed and the busy
        // state would otherwise stay set for that whole time; this also runs when the URL is null.
        busy.value = false
        // Null URL returns quietly; only a returned URL that fails to open reaches the Copy
        // fallback.
        if (url == null || openInBrowser(url)) return
        val result = snackbarHostState.showSnackbar(
            message = failedMessage,
            actionLabel = failedAction,
            duration = SnackbarDuration.Long,
        )
        // Copying happens only on the action tap, followed by a short confirmation snackbar.
        if (result == SnackbarResult.ActionPerformed) {
            clipboard.setText(AnnotatedString(url))
            snackbarHostState.showSnackbar(copiedMessage)
        }
    }
}
