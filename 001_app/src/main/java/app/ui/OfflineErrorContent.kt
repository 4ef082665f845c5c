package app.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import garvozo.composeapp.generated.resources.Res
import garvozo.composeapp.generated.resources.action_retry
import garvozo.composeapp.generated.resources.error_server_unavailable
import org.jetbrains.compose.resources.stringResource

/** Full-area error shown when nothing could be loaded from the server, with a retry button. */
@Composable
fun OfflineErrorContent(
    onRetry: () -> Unit,
    modifier: Modifier = Modifier,
    title: String? = null,
    message: String = stringResource(Res.string.error_server_unavailable),
) {
    // Fills the area and centres its children vertically with medium spacing, so the message sits
    // mid-screen on any height.
    Column(
        modifier = modifier.fillMaxSize().padding(Dimens.screenPadding),
        verticalArrangement = Arrangement.spacedBy(Dimens.spacingMedium, Alignment.CenterVertically),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // Without a title, only the message and the retry button are shown.
        if (title != null) Text(title, style = MaterialTheme.typography.titleMedium)
        // Centred text keeps multi-line messages aligned under the title.
        Text(message, style = MaterialTheme.typography.bodyMedium, textAlign = TextAlign.Center)
        Button(onClick = onRetry) { Text(stringResource(Res.string.action_retry)) }
    }
}
