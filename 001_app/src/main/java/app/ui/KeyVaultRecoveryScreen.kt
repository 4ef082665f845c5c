package app.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import garvozo.composeapp.generated.resources.Res
import garvozo.composeapp.generated.resources.action_retry
import garvozo.composeapp.generated.resources.close_confirm_button
import garvozo.composeapp.generated.resources.keyvault_lost_action
import garvozo.composeapp.generated.resources.keyvault_retry_failed
import org.jetbrains.compose.resources.stringResource

/**
 * Blocking screen shown while the master key cannot be used: the key is lost ([isKeyLost], with
 * Start fresh), the vault is unreadable ([isUnreadable], with Retry), or neither flag is set and no
 * vault backend exists at all (the blocked screen, with Retry). Quit is always offered. The notice
 * itself is a [LockScreen].
 */
@Composable
fun KeyVaultRecoveryScreen(
    onQuit: () -> Unit,
    isKeyLost: Boolean = false,
    isUnreadable: Boolean = false,
    onRetry: (() -> Unit)? = null,
    retryCount: Int = 0,
    isRetrying: Boolean = false,
    startedFresh: Boolean = false,
    onStartFresh: (() -> Unit)? = null,
) {
    // isKeyLost wins when both flags are set.
    val message = when {
        isKeyLost -> "The key that protects your local data is missing from the system keyring. " +
            "Your local recordings can't be opened. You can start fresh: the unreadable files are kept aside."
        isUnreadable -> "The system keyring couldn't be read, so your local data can't be opened."
        else -> "No secure key storage is available on this system (the keyring service couldn't be reached)."
    }
    Surface(modifier = Modifier.fillMaxSize(), color = MaterialTheme.colorScheme.background) {
        Column(
            modifier = Modifier.fillMaxSize().padding(32.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp, Alignment.CenterVertically),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // The lock notice takes the free space; Retry is its action while no retry is running.
            LockScreen(
                title = "Your local data is locked",
                message = message,
                actionLabel = if (onRetry != null && !isRetrying) stringResource(Res.string.action_retry) else null,
                onAction = { onRetry?.invoke() },
                modifier = Modifier.weight(1f).widthIn(max = 520.dp),
            )
            // A retry that found the same state again says so.
            if (retryCount > 0 && !isRetrying) {
                // Shown after a failed retry and hidden while another retry runs.
                Text(
                    stringResource(Res.string.keyvault_retry_failed),
                    color = MaterialTheme.colorScheme.error,
                    style = MaterialTheme.typography.bodyMedium,
                )
            }
            // After starting fresh, the Start fresh button is gone and only a restart continues.
            if (startedFresh) {
                Text("Your old data was moved aside. Restart Garvozo to continue.", style = MaterialTheme.typography.bodyMedium)
            }
            Row(horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.CenterVertically) {
                // The spinner takes the place of Retry, which LockScreen hides while a retry runs.
                if (onRetry != null && isRetrying) CircularProgressIndicator()
                if (onStartFresh != null && !startedFresh) {
                    OutlinedButton(onClick = onStartFresh) { Text(stringResource(Res.string.keyvault_lost_action)) }
                }
                // Quit is offered in every state.
                TextButton(onClick = onQuit) { Text(stringResource(Res.string.close_confirm_button)) }
            }
        }
    }
}
