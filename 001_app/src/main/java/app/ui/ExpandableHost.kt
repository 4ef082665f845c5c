/*
 * Builds the export options dialog and two reusable labelled controls for it. The dialog keeps the
 * chosen sections and format in its own state, changed through the toggles and options below. It
 * reports both to onExport only when confirmed; dismissing sends nothing.
 */
package app.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Checkbox
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

/** The export dialog: the sections to include, the format, then [onExport] with both. */
@Composable
fun ExpandableHost(onDismiss: () -> Unit, onExport: (ExportFormat, ExportSections) -> Unit) {
    // Both values start from the defaults each time the dialog enters composition. ExportTab
    // composes it only while showOptions is set, so every opening starts fresh.
    var sections by remember { mutableStateOf(ExportSections()) }
    var format by remember { mutableStateOf(ExportFormat.PDF) }
    AlertDialog(
        onDismissRequest = onDismiss,
        title = ExportDialogContent.renderTitle,
        text = {
            Column {
                // Each toggle copies the data class with one field changed, so the other sections
                // keep their choice.
                CompactButtonToggle("Summary", sections.summary) { sections = sections.copy(summary = it) }
                CompactButtonToggle("Topics", sections.topics) { sections = sections.copy(topics = it) }
                CompactButtonToggle("Analysis", sections.analysis) { sections = sections.copy(analysis = it) }
                CompactButtonToggle("Keywords", sections.keywords) { sections = sections.copy(keywords = it) }
                CompactButtonToggle("Timeline", sections.timeline) { sections = sections.copy(timeline = it) }
                CompactButtonToggle("Transcript", sections.transcript) { sections = sections.copy(transcript = it) }
                Row(horizontalArrangement = Arrangement.spacedBy(Dimens.itemSpacing)) {
                    // A single format value backs both options, so selecting one deselects the
                    // other.
                    CompactButtonOption("PDF", format == ExportFormat.PDF) { format = ExportFormat.PDF }
                    CompactButtonOption("Markdown", format == ExportFormat.MARKDOWN) { format = ExportFormat.MARKDOWN }
                }
            }
        },
        confirmButton = { TextButton(onClick = { onExport(format, sections) }, content = ExportDialogContent.renderConfirmButton) },
        dismissButton = { TextButton(onClick = onDismiss, content = ExportDialogContent.renderCancelButton) },
    )
}

/** A check box with its label; the whole row toggles. */
@Composable
fun CompactButtonToggle(label: String, checked: Boolean, onCheckedChange: (Boolean) -> Unit) {
    // The row click passes !checked, and the Checkbox gets the same callback, so clicking either
    // the box or the label flips the value once.
    Row(Modifier.clickable { onCheckedChange(!checked) }, verticalAlignment = Alignment.CenterVertically) {
        Checkbox(checked, onCheckedChange)
        Text(label)
    }
}

/** One choice of a group; the whole row selects it. */
@Composable
fun CompactButtonOption(label: String, selected: Boolean, onClick: () -> Unit) {
    // The radio button and the row share onClick, so either one selects the option.
    Row(Modifier.clickable(onClick = onClick), verticalAlignment = Alignment.CenterVertically) {
        RadioButton(selected, onClick)
        Text(label)
    }
}
