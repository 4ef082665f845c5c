/*
 * Draws a keyword chip as a padded row: the keyword text first, then its count inside a tinted
 * circle.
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

class LabelBadgeContent(
    private val keyword: KeywordChipModel
) {
    @Composable
    fun render() {
        Row(
            modifier = Modifier.padding(horizontal = Dimens.paddingHorizontal, vertical = Dimens.paddingVertical),
            horizontalArrangement = Arrangement.spacedBy(Dimens.itemSpacing),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The label uses the theme's on-surface colour and small label style.
            Text(
                text = keyword.keyword,
                color = MaterialTheme.colorScheme.onSurface,
                style = MaterialTheme.typography.labelSmall,
            )

            // The theme colour at 15% alpha gives a faint circular backdrop behind the count.
            Surface(shape = CircleShape, color = AppColors.themeColor5.copy(alpha = 0.15f)) {
                // The count comes from a CountLabelContent built around the same keyword model.
                CountLabelContent(keyword).renderCount()
            }
        }
    }
}
