/*
 * Shows a security settings row, but only when a probe reports that keys are not already in the
 * vault, with a button to move them to the keyring or to check again. EncryptionSection runs the
 * probe on the IO dispatcher inside an effect keyed on a counter. MigrationStatusItem's button
 * clears the VaultFactory cache, tries the migration only when the status allows it, and picks a
 * snackbar message. It then bumps the counter through onCheckAgain so the probe runs again. While
 * that work runs, a spinner takes the button's place.
 */
package app.ui

import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ListItem
import androidx.compose.material3.ListItemDefaults
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import garvozo.composeapp.generated.resources.Res
import garvozo.composeapp.generated.resources.keyvault_retry_failed
import garvozo.composeapp.generated.resources.settings_category_security
import garvozo.composeapp.generated.resources.settings_encryption_check
import garvozo.composeapp.generated.resources.settings_encryption_migrate
import garvozo.composeapp.generated.resources.settings_encryption_move_failed
import garvozo.composeapp.generated.resources.settings_encryption_moved

import org.jetbrains.compose.resources.stringResource

@Composable
fun EncryptionSection(snackbarHostState: SnackbarHostState) {
    // null while the location probe is in flight; we render nothing in that case.
    val migrationStatus = remember { mutableStateOf<KeyStorageMode?>(null) }
    // Bumping this restarts the LaunchedEffect; the "Check again" path uses it.
    val refreshTrigger = remember { mutableIntStateOf(0) }

    // The key is the counter's value, so each increment cancels and restarts this probe, and the
    // first composition runs it once with key 0.
    LaunchedEffect(refreshTrigger.intValue) {
        val status = withContext(Dispatchers.IO) { VaultFactory.getVaultLocation() }
        migrationStatus.value = status
    }

    // These early returns emit no UI: nothing while the probe is pending, and nothing once keys
    // already sit in the vault.
    val status = migrationStatus.value ?: return
    if (status == KeyStorageMode.VAULT) return

    SettingsCategory(title = stringResource(Res.string.settings_category_security)) {
        MigrationStatusItem(
            status = status,
            snackbarHostState = snackbarHostState,
            onCheckAgain = { refreshTrigger.intValue++ },
        )
    }
}

@Composable
private fun MigrationStatusItem(
    status: KeyStorageMode,
    snackbarHostState: SnackbarHostState,
    onCheckAgain: () -> Unit,
) {
    val scope = rememberCoroutineScope()
    val isProcessing = remember { mutableStateOf(false) }

    // This one flag sets both the button label and whether handleMove attempts a migration or only
    // a recheck.
    val isMovable = status == KeyStorageMode.LOCAL_FILE_CAN_MIGRATE
    // The strings are resolved here in composition because stringResource is composable and cannot
    // be called inside the coroutine below.
    val moveFailedMsg = stringResource(Res.string.keyvault_retry_failed)
    val movedMsg = stringResource(Res.string.settings_encryption_moved)
    val moveFailedHelp = stringResource(Res.string.settings_encryption_move_failed)

    fun handleMove() {
        // This is set before launching so the next recomposition swaps the button for the spinner,
        // leaving nothing to tap until the work ends.
        isProcessing.value = true
        scope.launch {
            val outcome: String = withContext(Dispatchers.IO) {
                // Drop the cached mode so the post-action probe sees the new state.
                VaultFactory.clearCache()
                // Only try to move if this status is movable; otherwise this
                // is just the Check Again button doing a refresh.
                val migrated = if (isMovable) {
                    VaultFactory.migrateToKeyring()
                } else {
                    false
                }
                when {
                    migrated -> movedMsg
                    isMovable -> moveFailedHelp
                    VaultFactory.getVaultLocation() == KeyStorageMode.VAULT -> movedMsg
                    else -> moveFailedMsg
                }
            }
            isProcessing.value = false
            // This restarts EncryptionSection's probe; if the probe now returns VAULT, the whole
            // section disappears from the screen.
            onCheckAgain()
            snackbarHostState.showSnackbar(outcome)
        }
    }

    val headline: @Composable () -> Unit = { EncryptionSettingsContent.titleContent() }
    val supporting: @Composable () -> Unit = { EncryptionSettingsContent.descriptionContent() }
    val leading: @Composable () -> Unit = { EncryptionSettingsContent.lockIconContent() }
    val trailing: @Composable () -> Unit = {
        if (isProcessing.value) {
            CircularProgressIndicator(
                modifier = Modifier.size(20.dp),
                strokeWidth = 2.dp
            )
        } else {
            // Both labels use the same handler; isMovable, captured at composition, decides what
            // it does.
            TextButton(onClick = ::handleMove) {
                Text(
                    text = stringResource(
                        if (isMovable) Res.string.settings_encryption_migrate
                        else Res.string.settings_encryption_check
                    )
                )
            }
        }
    }
    // The transparent container lets the row show the surrounding category's background.
    ListItem(
        headlineContent = headline,
        supportingContent = supporting,
        leadingContent = leading,
        trailingContent = trailing,
        colors = ListItemDefaults.colors(containerColor = Color.Transparent)
    )
}
