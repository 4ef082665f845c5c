/*
 * Builds the alert dialog shown when an update is strongly recommended. UpdateDialog wires the
 * caller's two callbacks into the confirm and dismiss buttons. The body shows a message carrying
 * the latest version. When notes exist, it follows that with a labelled, height-capped Markdown
 * block of release notes.
 */
package app.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.height
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import org.jetbrains.compose.resources.stringResource
import garvozo.composeapp.generated.resources.Res
import garvozo.composeapp.generated.resources.update_dialog_recommended_message
import garvozo.composeapp.generated.resources.update_release_notes_label

@Composable
private fun DismissButton(onDismiss: () -> Unit) {
    TextButton(onClick = onDismiss) { Text(UpdateDialogStrings.dismissLabel()) }
}

@Composable
private fun ConfirmButton(onConfirm: () -> Unit) {
    TextButton(onClick = onConfirm) { Text(UpdateDialogStrings.confirmLabel()) }
}

@Composable
private fun UpdateDialogContent(state: UpdateStatus.StronglyRecommended) {
    Column(
        modifier = Modifier.heightIn(max = 420.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // The latest version string is substituted into the localized message's format
        // placeholder.
        Text(
            stringResource(Res.string.update_dialog_recommended_message).format(state.latest.version),
            style = MaterialTheme.typography.bodyMedium,
        )
        val notes = pickLocalizedNotes(state.latest)
        // Null or blank notes hide the label, both spacers and the Markdown view entirely.
        if (!notes.isNullOrBlank()) {
            Spacer(Modifier.height(Dimens.sectionSpacing))
            Text(
                text = stringResource(Res.string.update_release_notes_label),
                style = MaterialTheme.typography.titleSmall,
                color = MaterialTheme.colorScheme.onSurface,
            )
            Spacer(Modifier.height(Dimens.labelSpacing))
            // Capped at 280dp inside a column capped at 420dp, so long notes cannot grow the body
            // past those heights.
            MarkdownView(notes, Modifier.fillMaxWidth().heightIn(max = 280.dp))
        }
    }
}

@Composable
internal fun UpdateDialog(
    state: UpdateStatus.StronglyRecommended,
    onUpdate: () -> Unit,
    onLater: () -> Unit,
) {
    // Tapping outside or pressing back calls onLater, the same as the dismiss button, so both
    // count as postponing.
    AlertDialog(
        onDismissRequest = onLater,
        title = { Text(UpdateDialogStrings.title()) },
        text = { UpdateDialogContent(state) },
        confirmButton = { ConfirmButton(onUpdate) },
        dismissButton = { DismissButton(onLater) },
    )
}
