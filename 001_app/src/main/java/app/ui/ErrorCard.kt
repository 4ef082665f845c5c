/*
 * Shows the CPU-unsupported banner lambda inside a full-width card tinted with the theme's error
 * container color.
 */
package app.ui

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
fun showErrorCard(modifier: Modifier = Modifier) {
    // The caller's modifier is applied first, then full width and padding from Dimens are added
    // after it.
    Surface(
        modifier = modifier.fillMaxWidth().padding(Dimens.horizontalPadding, Dimens.verticalPadding),
        shape = MaterialTheme.shapes.medium,
        color = MaterialTheme.colorScheme.errorContainer,
        tonalElevation = 1.dp,
        content = CpuUnsupportedBanner.cpuUnsupportedBanner
    )
}
