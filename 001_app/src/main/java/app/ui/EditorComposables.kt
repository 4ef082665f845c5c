/*
 * Keeps two composable lambdas as plain values, a themed placeholder text and a padded bold-format
 * toolbar button, so callers can drop them into any composable slot.
 */
package app.ui

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.FormatBold
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import garvozo.composeapp.generated.resources.Res
import garvozo.composeapp.generated.resources.markdown_editor_placeholder
import org.jetbrains.compose.resources.stringResource

object EditorComposables {

    /**
     * The text comes from generated string resources, so it follows the app's locale; only the
     * colour of bodyLarge is replaced, with the muted onSurfaceVariant.
     */
    val placeholderContent: @Composable () -> Unit = {
        Text(
            text = stringResource(Res.string.markdown_editor_placeholder),
            style = MaterialTheme.typography.bodyLarge.copy(
                color = MaterialTheme.colorScheme.onSurfaceVariant
            )
        )
    }

    /**
     * The Box adds 16dp of padding on every side and pins the button to the top-start corner.
     */
    val boldButtonContent: @Composable () -> Unit = {
        Box(modifier = Modifier.padding(16.dp), contentAlignment = Alignment.TopStart) {
            ToolbarButton(
                icon = Icons.Default.FormatBold,
                contentDescription = "Negrito",
                onClick = {}
            )
        }
    }
}
