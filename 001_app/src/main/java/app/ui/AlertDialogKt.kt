/*
 * Shows a Material 3 alert dialog whose severity picks a default icon and its tint, with an
 * optional "don't show again" checkbox row and an optional dismiss button. The dialog keeps no
 * state of its own: the caller owns the checkbox value and must feed each change back through
 * checked.
 */
package app.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Error
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Checkbox
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import org.jetbrains.compose.resources.stringResource
import garvozo.composeapp.generated.resources.Res
import garvozo.composeapp.generated.resources.dialog_dont_show_again
import garvozo.composeapp.generated.resources.dialog_ok

/**
 * Because checked is only read and never stored, a caller that ignores onCheckedChange leaves the
 * checkbox stuck at its initial value.
 */
@Composable
fun AlertDialog(
    title: String,
    text: String,
    severity: Severity = Severity.Default,
    icon: ImageVector? = null,
    onDismiss: () -> Unit,
    onConfirm: () -> Unit,
    confirmLabel: String? = null,
    dismissLabel: String? = null,
    showCheckbox: Boolean = false,
    checked: Boolean = false,
    onCheckedChange: (Boolean) -> Unit = {}
) {
    // An explicit icon always wins over severity; with icon null and Severity.Default,
    // resolvedIcon is null and the icon slot is left empty.
    val resolvedIcon = icon ?: when (severity) {
        Severity.Error -> Icons.Default.Error
        Severity.Warning -> Icons.Default.Warning
        Severity.Info -> Icons.Default.Info
        Severity.Default -> null
    }
    // The tint follows severity even when the caller supplies its own icon, so a custom icon with
    // Severity.Error is still drawn in the error colour.
    val tint = when (severity) {
        Severity.Error -> MaterialTheme.colorScheme.error
        Severity.Warning -> MaterialTheme.colorScheme.tertiary
        Severity.Info -> MaterialTheme.colorScheme.secondary
        Severity.Default -> MaterialTheme.colorScheme.primary
    }
    // This call binds to the Material 3 overload because of parameter names such as
    // onDismissRequest. onDismiss serves both a back press or outside tap and the dismiss button,
    // which appears only when dismissLabel is non-null.
    AlertDialog(
        onDismissRequest = onDismiss,
        icon = resolvedIcon?.let { ic ->
            { Icon(ic, contentDescription = null, tint = tint, modifier = Modifier.size(Dimens.iconSize)) }
        },
        title = { Text(title, style = MaterialTheme.typography.titleLarge) },
        text = {
            Column {
                Text(text, style = MaterialTheme.typography.bodyMedium)
                if (showCheckbox) {
                    Spacer(Modifier.height(Dimens.verticalSpacing))
                    // Clicking anywhere on the row sends !checked, so tapping the label toggles
                    // the value just as the Checkbox itself does.
                    Row(
                        verticalAlignment = Alignment.CenterVertically,
                        modifier = Modifier.fillMaxWidth()
                            .clickable { onCheckedChange(!checked) }
                    ) {
                        Checkbox(checked = checked, onCheckedChange = onCheckedChange)
                        Text(
                            stringResource(Res.string.dialog_dont_show_again),
                            modifier = Modifier.padding(start = Dimens.horizontalSpacing),
                            style = MaterialTheme.typography.bodySmall
                        )
                    }
                }
            }
        },
        confirmButton = {
            Button(onClick = onConfirm) { Text(confirmLabel ?: stringResource(Res.string.dialog_ok)) }
        },
        dismissButton = dismissLabel?.let { label ->
            { TextButton(onClick = onDismiss) { Text(label) } }
        }
    )
}
