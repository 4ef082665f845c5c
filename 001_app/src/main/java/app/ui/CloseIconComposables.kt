/*
 * Holds composable lambdas as properties: a dimmed close icon and two padded boxes that show
 * AutoFinalizedBanner with fixed values and empty close callbacks. The icon tint is the theme's
 * onSurface colour at 60% alpha, so it follows the current MaterialTheme.
 */
package app.ui

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * Because this is an object, each lambda is created once and every read returns that same
 * instance.
 */
object CloseIconComposables {
    /** Reusable close icon composable. */
    val iconLambda: @Composable () -> Unit = {
        Icon(
            Icons.Filled.Close,
            contentDescription = null,
            modifier = Modifier.size(Dimens.iconSize),
            tint = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.6f)
        )
    }

    /** Auto-finalized banner for the value 47 in a padded box. */
    val boxLambda: @Composable () -> Unit = {
        Box(modifier = Modifier.padding(16.dp), contentAlignment = Alignment.TopStart) {
            // The close callback passed here does nothing, so this lambda reacts to no close
            // event.
            AutoFinalizedBanner(
                47L,
                onCloseAutoFinalized = {}
            )
        }
    }

    /** Auto-finalized banner for the value 3725 in a padded box. */
    val topStartBoxLambda: @Composable () -> Unit = {
        Box(modifier = Modifier.padding(16.dp), contentAlignment = Alignment.TopStart) {
            // Layout and callback match boxLambda; only the value passed differs.
            AutoFinalizedBanner(
                3725L,
                onCloseAutoFinalized = {}
            )
        }
    }
}
