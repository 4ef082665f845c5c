/*
 * Holds a composable lambda that shows the localized trial-decline string, for use wherever
 * content for a row scope is expected.
 */
package app.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import org.jetbrains.compose.resources.stringResource
import garvozo.composeapp.generated.resources.Res
import garvozo.composeapp.generated.resources.trial_offer_decline

/**
 * The trial-decline label, rendered inside a row in the theme's
 * `onSurfaceVariant` color.
 */
internal object TrialDeclineText {
    /**
     * Because this is stored as a value in an object, every caller gets the same lambda instance.
     */
    val content: @Composable RowScope.() -> Unit = {
        Text(
            stringResource(Res.string.trial_offer_decline),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
    }
}
