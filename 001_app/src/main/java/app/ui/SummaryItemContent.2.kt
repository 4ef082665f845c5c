package app.ui

import ai.garvozo.feature.history.data.PartialSummaryDto
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp

/**
 * Renders one timeline row per entry of items, with speaker tags in text and detail replaced
 * through speakerMap and speakerTag.
 */
internal class SummaryItemContent(
    private val items: List<PartialSummaryDto>,
    private val speakerMap: Map<String, String>,
    private val speakerTag: String
) {

    @Composable
    fun renderItem(scope: LazyItemScope, index: Int) {
        // index must be within items; an out-of-range index throws here rather than rendering an
        // empty row.
        val item = items[index]
        val displayText = TranscriptTextParser.replaceSpeakerTags(item.text, speakerMap, speakerTag)
        // detail is optional; a null detail stays null so the card can leave that part out.
        val displayDetail = item.detail?.let {
            TranscriptTextParser.replaceSpeakerTags(it, speakerMap, speakerTag)
        }

        // IntrinsicSize.Min gives the row a height taken from its tallest child, so fillMaxHeight
        // in the left column stretches the line to match the card.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .height(IntrinsicSize.Min)
        ) {
            // Left column: dot + line
            Column(
                modifier = Modifier
                    .width(20.dp)
                    .fillMaxHeight(),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Box(
                    modifier = Modifier
                        .size(8.dp)
                        .clip(CircleShape)
                        .background(AppColors.themeColor5)
                )
                // weight(1f) gives the line whatever height is left after the 8 dp dot, so it
                // shrinks or grows with the card.
                Box(
                    // The line fills the remaining height of the row below the dot.
                    modifier = Modifier
                        .width(2.dp)
                        .weight(1f)
                        .background(AppColors.themeColor5.copy(alpha = 0.2f))
                )
            }
            Spacer(modifier = Modifier.width(Dimens.itemSpacing))
            // weight(1f) gives the card all width left after the 20 dp column and the spacer.
            Surface(
                modifier = Modifier.weight(1f),
                shape = RoundedCornerShape(Dimens.cardCornerRadius),
                color = AppColors.themeColor3
            ) {
                PartialSummaryCard(
                    text = displayText,
                    dto = item,
                    displayDetail = displayDetail
                )
            }
        }
    }
}
