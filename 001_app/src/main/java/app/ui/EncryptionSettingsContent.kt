/*
 * Holds the encryption setting's title, description and icon as prebuilt composable lambdas. A
 * screen can pass them straight into slot parameters without creating new lambdas on each
 * recomposition.
 */
package app.ui

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import garvozo.composeapp.generated.resources.Res
import garvozo.composeapp.generated.resources.settings_encryption_file
import garvozo.composeapp.generated.resources.settings_encryption_title
import org.jetbrains.compose.resources.stringResource

/**
 * Composable content for encryption settings: the title, description and lock icon.
 */
object EncryptionSettingsContent {
    val titleContent: @Composable () -> Unit = {
        Text(stringResource(Res.string.settings_encryption_title))
    }

    /**
     * The muted color and the small type set the description below the title.
     */
    val descriptionContent: @Composable () -> Unit = {
        Text(
            stringResource(Res.string.settings_encryption_file),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodySmall,
        )
    }

    /**
     * With no content description, screen readers skip the icon, which only decorates the title
     * beside it.
     */
    val lockIconContent: @Composable () -> Unit = {
        Icon(Icons.Default.Lock, contentDescription = null, tint = MaterialTheme.colorScheme.primary)
    }
}
