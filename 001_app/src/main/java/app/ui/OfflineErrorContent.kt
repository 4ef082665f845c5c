package app.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import garvozo.composeapp.generated.resources.Res
import garvozo.composeapp.generated.resources.auth_error_network
import org.jetbrains.compose.resources.stringResource

/** Centred "cannot reach the server" notice with a Retry button. */
@Composable
fun OfflineErrorContent(
    onRetry: () -> Unit,
    title: String? = null,
    message: String = stringResource(Res.string.auth_error_network),
) {
    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.spacedBy(Dimens.spacingMd, Alignment.CenterVertically),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        if (title != null) Text(title, style = MaterialTheme.typography.titleMedium)
        Text(message, textAlign = TextAlign.Center, color = MaterialTheme.colorScheme.onSurfaceVariant)
        Button(onClick = onRetry, content = NoConnectionScreen.retryContent)
    }
}
