/*
 * Holds the tour card's composable content pieces: the close icon, the per-step title and body,
 * and the previous-button label. Each is an object val, so every caller shares one lambda
 * instance. All text comes from string resources and all colors and type styles from
 * MaterialTheme, so they follow the current locale and theme.
 */
package app.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import garvozo.composeapp.generated.resources.Res
import garvozo.composeapp.generated.resources.tour_previous
import garvozo.composeapp.generated.resources.tour_skip
import org.jetbrains.compose.resources.stringResource

internal object TourComposables {
    /**
     * Icon only, with no text; the localized tour_skip string serves as its content description,
     * sized by Dimens.closeIconSize.
     */
    val skipButtonLambda: @Composable () -> Unit = {
        Icon(Icons.Default.Close, stringResource(Res.string.tour_skip), Modifier.size(Dimens.closeIconSize), tint = MaterialTheme.colorScheme.onSurfaceVariant)
    }

    /**
     * The AnimatedContentScope receiver fits this as AnimatedContent's content, receiving
     * whichever TourStep is current, laid out top-start.
     */
    val stepContentLambda: @Composable AnimatedContentScope.(TourStep) -> Unit = { step ->
        Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
            Text(text = stringResource(step.title), style = MaterialTheme.typography.titleMedium, color = MaterialTheme.colorScheme.onSurface)
            Spacer(Modifier.height(Dimens.textSpacing))
            // The body uses the muted onSurfaceVariant color, set below the title after a
            // Dimens.textSpacing gap.
            Text(text = stringResource(step.body), style = MaterialTheme.typography.bodyMedium, color = MaterialTheme.colorScheme.onSurfaceVariant)
        }
    }

    /**
     * The RowScope receiver matches a button's content slot; it shows only the localized previous
     * label.
     */
    val previousButtonLambda: @Composable RowScope.() -> Unit = {
        Text(stringResource(Res.string.tour_previous))
    }
}
