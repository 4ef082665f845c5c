/*
 * Holds composable lambdas for an export dialog. The public ones show localized title, confirm and
 * cancel text from generated string resources, and the private ones render components with fixed
 * values and empty callbacks. Because each is stored as a val, callers pass it as content rather
 * than calling a function.
 */
package app.ui

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import garvozo.composeapp.generated.resources.Res
import garvozo.composeapp.generated.resources.export_dialog_cancel
import garvozo.composeapp.generated.resources.export_dialog_confirm
import garvozo.composeapp.generated.resources.export_dialog_title
import org.jetbrains.compose.resources.stringResource

object ExportDialogContent {
    /**
     * stringResource resolves during composition, so this lambda must run inside a composable
     * context and follows the current locale.
     */
    val renderTitle: @Composable () -> Unit = {
        Text(stringResource(Res.string.export_dialog_title))
    }

    /**
     * The RowScope receiver is unused in the body; it only makes the type fit a row-scoped slot.
     */
    val renderConfirmButton: @Composable RowScope.() -> Unit = {
        Text(stringResource(Res.string.export_dialog_confirm))
    }

    val renderCancelButton: @Composable RowScope.() -> Unit = {
        Text(stringResource(Res.string.export_dialog_cancel))
    }

    /**
     * Both callbacks are empty, so actions in this host change nothing outside it.
     */
    private val renderOptionsRow: @Composable () -> Unit = {
        ExpandableHost(
            onDismiss = {},
            onExport = { _, _ -> },
        )
    }

    private val renderSummaryToggle: @Composable () -> Unit = {
        Box(modifier = Modifier.padding(16.dp).width(320.dp), contentAlignment = Alignment.TopStart) {
            // checked is fixed to true and the callback ignores its value, so the shown state
            // never changes.
            CompactButtonToggle(
                label = "Resumo executivo",
                checked = true,
                onCheckedChange = { checked -> },
            )
        }
    }

    private val renderFullTranscriptToggle: @Composable () -> Unit = {
        Box(modifier = Modifier.padding(16.dp).width(320.dp), contentAlignment = Alignment.TopStart) {
            CompactButtonToggle(
                label = "Transcrição completa",
                checked = false,
                onCheckedChange = { checked -> },
            )
        }
    }

    private val renderPdfToggle: @Composable () -> Unit = {
        Box(modifier = Modifier.padding(16.dp).width(320.dp), contentAlignment = Alignment.TopStart) {
            // Passes true with an empty trailing lambda, so this option's state stays constant.
            CompactButtonOption("PDF", true) {}
        }
    }

    private val renderMarkdownToggle: @Composable () -> Unit = {
        Box(modifier = Modifier.padding(16.dp).width(320.dp), contentAlignment = Alignment.TopStart) {
            CompactButtonOption("Markdown", false) {}
        }
    }

}
