/*
 * Supplies a shared composable that shows the localized banner-dismiss text.
 */
package app.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import org.jetbrains.compose.resources.stringResource
import garvozo.composeapp.generated.resources.Res
import garvozo.composeapp.generated.resources.localkey_banner_dismiss

object BannerDismissLabel {
    /**
     * The RowScope receiver means callers can only invoke it inside a row-scoped content slot.
     */
    val dismissLabel: @Composable (RowScope.() -> Unit) = { Text(stringResource(Res.string.localkey_banner_dismiss)) }
}
