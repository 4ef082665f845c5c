/*
 * Draws one row: a text label followed by a circular badge showing a count, both in small label
 * type, vertically centred and spaced by the shared item spacing.
 */
package app.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

/**
 * Holds the text and count fixed at construction; content() must be called from inside a
 * composition.
 */
internal class ItemRowContent(private val text: String, private val count: Int) {
    @Composable
    internal fun content() {
        Row(
            modifier = Modifier.padding(horizontal = Dimens.rowHorizontalPadding, vertical = Dimens.compactPadding),
            horizontalArrangement = Arrangement.spacedBy(Dimens.itemSpacing),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(text, color = MaterialTheme.colorScheme.onSurface, style = MaterialTheme.typography.labelSmall)
            // The badge background is themeColor5 at 15% alpha, so the count, drawn in full
            // themeColor5, stands out against its own tinted pill.
            Surface(shape = CircleShape, color = AppColors.themeColor5.copy(alpha = 0.15f)) {
                Text(
                    count.toString(),
                    modifier = Modifier.padding(horizontal = Dimens.compactPadding, vertical = Dimens.badgeVerticalPadding),
                    color = AppColors.themeColor5,
                    style = MaterialTheme.typography.labelSmall,
                )
            }
        }
    }
}
