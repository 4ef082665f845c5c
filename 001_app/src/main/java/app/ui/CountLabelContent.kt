/*
 * Shows a keyword chip's count as a small, padded label in a theme color; renderCount is
 * composable, so it must be called from composition and reads chip.count whenever it recomposes.
 */
package app.ui

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

/** Count label shown in a keyword chip. */
internal class CountLabelContent(private val chip: KeywordChipModel) {
    @Composable
    fun renderCount() {
        Text(
            text = chip.count.toString(),
            modifier = Modifier.padding(horizontal = Dimens.paddingHorizontal, vertical = Dimens.paddingVertical),
            color = AppColors.themeColor5,
            style = MaterialTheme.typography.labelSmall
        )
    }
}
