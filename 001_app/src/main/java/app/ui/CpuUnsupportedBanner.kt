/*
 * Builds the CPU-unsupported warning as a stored composable lambda. A top-aligned row puts a
 * warning icon beside a column that holds a semibold title over a smaller body, all tinted
 * onErrorContainer. Spacing comes from the shared Dimens values. A private lambda wraps
 * showErrorCard in a padded box.
 */
package app.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.WarningAmber
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import org.jetbrains.compose.resources.stringResource
import garvozo.composeapp.generated.resources.Res
import garvozo.composeapp.generated.resources.record_cpu_unsupported_body
import garvozo.composeapp.generated.resources.record_cpu_unsupported_title

/** Error-coloured warning that the device CPU is not supported for recording. */
object CpuUnsupportedBanner {
    /**
     * Colours and text styles are read from whatever MaterialTheme encloses the call site, so they
     * follow the caller's theme.
     */
    val cpuUnsupportedBanner: @Composable () -> Unit = {
        Row(Modifier.padding(Dimens.cardPadding), verticalAlignment = Alignment.Top) {
            // The icon has a null content description, and its 2dp top padding nudges it down to
            // line up with the title's first line rather than the row's top edge.
            Icon(
                Icons.Outlined.WarningAmber,
                null,
                tint = MaterialTheme.colorScheme.onErrorContainer,
                modifier = Modifier.padding(top = 2.dp)
            )
            Spacer(Modifier.width(Dimens.iconSpacing))
            // Top and Start placement keeps a long body wrapping left-aligned under the title.
            Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                Text(
                    stringResource(Res.string.record_cpu_unsupported_title),
                    style = MaterialTheme.typography.bodyMedium.copy(fontWeight = FontWeight.SemiBold),
                    color = MaterialTheme.colorScheme.onErrorContainer
                )
                Spacer(Modifier.height(Dimens.textSpacing))
                Text(
                    stringResource(Res.string.record_cpu_unsupported_body),
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onErrorContainer
                )
            }
        }
    }

    /**
     * Wraps showErrorCard in a 16dp padded box anchored top-start. Because it is private, only
     * code inside this object can reach it.
     */
    private val placeholderBox: @Composable () -> Unit = {
        Box(Modifier.padding(16.dp), contentAlignment = Alignment.TopStart) {
            showErrorCard()
        }
    }
}
