package app.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import garvozo.composeapp.generated.resources.Res
import garvozo.composeapp.generated.resources.keyvault_lost_action
import garvozo.composeapp.generated.resources.update_action_quit
import org.jetbrains.compose.resources.stringResource

/**
 * Composable label content for banner action slots.
 */
internal object ActionLabels {
    /** Label for the key-vault-lost action. */
    val lostActionLambda: @Composable RowScope.() -> Unit = { Text(stringResource(Res.string.keyvault_lost_action)) }

    /** Label for the update quit action. */
    val quitActionLambda: @Composable RowScope.() -> Unit = { Text(stringResource(Res.string.update_action_quit)) }
}
