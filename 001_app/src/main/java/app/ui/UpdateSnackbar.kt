/*
 * Shows an update prompt driven by ServiceStarter's status flow. A SoftNotify status shows a long
 * snackbar: its action opens the release URL, and dismissing it stores that version in
 * SettingsStore. A StronglyRecommended status shows a dialog until the user picks later.
 */
package app.ui

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.SnackbarDuration
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.SnackbarResult
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

import kotlinx.coroutines.launch

import garvozo.composeapp.generated.resources.Res
import garvozo.composeapp.generated.resources.update_action_update
import garvozo.composeapp.generated.resources.update_snackbar_message

import org.jetbrains.compose.resources.stringResource
import org.koin.compose.koinInject

@Composable
fun UpdateSnackbar(
    modifier: Modifier = Modifier,
    hidden: Boolean = SandboxDetector.isSandboxed,
) {
    // Returning here skips injection and all remembered state, so nothing is composed while
    // hidden.
    if (hidden) return

    val serviceStarter = koinInject<ServiceStarter>()
    val settingsStore = koinInject<SettingsStore>()

    val shell by serviceStarter.shellStates.collectAsState()
    val hostState = remember { SnackbarHostState() }
    val snackbarScope = rememberCoroutineScope()
    // Not keyed on status, so after the user picks later the dialog stays hidden for any later
    // StronglyRecommended status for as long as this composition lives.
    var dialogDismissed by remember { mutableStateOf(false) }

    val status = shell
    // Null for any status other than SoftNotify; otherwise the version string fills the message's
    // format placeholder.
    val rawMessage = (status as? UpdateStatus.SoftNotify)?.latest?.version?.let { version ->
        stringResource(Res.string.update_snackbar_message).format(version)
    }
    val actionLabel = stringResource(Res.string.update_action_update)

    // Each new status cancels the running effect, which also withdraws a snackbar still on screen,
    // then starts again.
    LaunchedEffect(status) {
        // Reads the latest state when the effect starts, not the captured one.
        val softNotify = shell as? UpdateStatus.SoftNotify ?: return@LaunchedEffect
        val message = rawMessage ?: return@LaunchedEffect
        val result = hostState.showSnackbar(
            message = message,
            actionLabel = actionLabel,
            withDismissAction = true,
            duration = SnackbarDuration.Long,
        )
        when (result) {
            SnackbarResult.ActionPerformed -> BrowserOpener.openUrl(softNotify.latest.url)
            // Dismissed covers both the dismiss button and the Long timeout, so either records the
            // version; the composable's scope keeps the write going even if the effect is
            // restarted.
            SnackbarResult.Dismissed -> snackbarScope.launch {
                settingsStore.setDismissedUpdateVersion(softNotify.latest.version)
            }
        }
    }

    Box(modifier = modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
        val strongly = status as? UpdateStatus.StronglyRecommended
        if (strongly != null && !dialogDismissed) {
            UpdateDialog(
                state = strongly,
                onUpdate = { BrowserOpener.openUrl(strongly.latest.url) },
                onLater = { dialogDismissed = true },
            )
        }
        // Placed after the dialog so the snackbar sits at the bottom centre of the full-size box.
        SnackbarHost(
            hostState = hostState,
            modifier = Modifier.align(Alignment.BottomCenter),
        )
    }
}
