/*
 * Shows a card that reports a recording was finalized on its own and gives its length in the
 * title. The card keeps no state. Whether it stays on screen is up to the caller, which removes it
 * when the close button fires onCloseAutoFinalized.
 */
package app.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import garvozo.composeapp.generated.resources.Res
import garvozo.composeapp.generated.resources.record_auto_finalized_notif_message
import garvozo.composeapp.generated.resources.record_auto_finalized_notif_title
import org.jetbrains.compose.resources.stringResource

/** Says that a recording of [durationSeconds] was saved automatically; the close icon calls [onCloseAutoFinalized]. */
@Composable
fun AutoFinalizedBanner(durationSeconds: Long, onCloseAutoFinalized: () -> Unit) {
    Surface(shape = MaterialTheme.shapes.medium, color = MaterialTheme.colorScheme.secondaryContainer) {
        Row(Modifier.padding(Dimens.cardPadding), verticalAlignment = Alignment.Top) {
            // weight(1f) gives the two texts all the width the close button leaves free, so a long
            // title wraps and the button stays in view.
            Column(Modifier.weight(1f)) {
                // DocumentExporter.formatTime takes milliseconds (the transcript tab passes
                // startTimeMs to it), so the seconds are scaled first; for example, 95 seconds
                // becomes 95000 ms before formatting.
                Text(stringResource(Res.string.record_auto_finalized_notif_title) + " (" + DocumentExporter.formatTime(durationSeconds * 1000) + ")",
                    style = MaterialTheme.typography.titleSmall)
                Text(stringResource(Res.string.record_auto_finalized_notif_message), style = MaterialTheme.typography.bodySmall)
            }
            IconButton(onClick = onCloseAutoFinalized, content = CloseIconComposables.iconLambda)
        }
    }
}
