/*
 * Renders a full-screen notice that stacks an icon, a title, a message and an optional action
 * button in one centred column. Callers pass only text and, if they want a button, a label plus
 * its click handler. Spacing comes from Dimens and colours from AppColors.
 */
package app.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

/**
 * The default onAction does nothing, so passing a label without a handler yields a button with no
 * effect.
 */
@Composable
fun LockScreen(
    title: String,
    message: String,
    actionLabel: String? = null,
    onAction: () -> Unit = {},
    modifier: Modifier = Modifier,
    icon: ImageVector = Icons.Filled.Lock,
) {
    Column(
        modifier = modifier
            .fillMaxSize()
            .padding(Dimens.spacingLarge),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // The contentDescription is null, which marks the icon as decorative for accessibility
        // services; the title carries the meaning.
        Icon(
            imageVector = icon,
            contentDescription = null,
            modifier = Modifier.size(48.dp),
            tint = AppColors.themeColor21,
        )
        Spacer(Modifier.height(Dimens.spacingMedium))
        Text(
            text = title,
            color = AppColors.themeColor20,
            textAlign = TextAlign.Center,
            style = MaterialTheme.typography.titleMedium,
        )
        Spacer(Modifier.height(Dimens.spacingSmall))
        Text(
            text = message,
            color = AppColors.themeColor21,
            textAlign = TextAlign.Center,
            style = MaterialTheme.typography.bodyMedium,
        )
        // The action button is only shown when a label is given
        if (actionLabel != null) {
            // The large spacer sits inside the condition, so with no label the column ends at the
            // message and no empty gap shifts the centred content.
            Spacer(Modifier.height(Dimens.spacingLarge))
            Button(onClick = onAction) { Text(actionLabel) }
        }
    }
}
