/*
 * Draws the rows of two lazy lists by index. SummaryItemContent draws one SummaryRow per summary.
 * TimelineItemContent draws one timeline entry, a dot, a line and a card, per partial summary.
 * Each renderItem reads items[index], so the index must be inside the list the object was built
 * with. Summary rows read the selected id and the highlight on every composition, and a click
 * sends an OpenDetail event to the view model.
 */
package app.ui

import ai.garvozo.feature.history.data.PartialSummaryDto
import ai.garvozo.feature.history.data.SummaryDto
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
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp

/**
 * The rows come from items, but the tour anchor is decided by selectionList, a separate list. Only
 * its first element counts.
 */
class SummaryItemContent(
    private val items: List<SummaryDto>,
    private val selectionList: List<SummaryDto>,
    private val controller: TourController,
    private val viewModel: HistoryViewModel,
    private val uiState: State<HistoryUiState>,
    private val highlighted: MutableState<String?>,
) {
    /**
     * scope is not read; each row is built from index alone.
     */
    @Composable
    @Suppress("UNUSED_PARAMETER")
    fun renderItem(scope: LazyItemScope, index: Int) {
        // Throws when index is outside items.
        val s = items[index]
        // Only the row matching the first entry of the selection list
        // carries the "session" tour anchor.
        val isFirstExchange = s.id == selectionList.firstOrNull()?.id
        Box(
            modifier = if (isFirstExchange) {
                // Registers this row's bounds under the id of the "session" tour step.
                Modifier.withBoundsTracking(controller, "session")
            } else {
                Modifier
            },
            contentAlignment = Alignment.TopStart,
        ) {
            // expanded is true only while no summary is selected. So every row expands when the
            // detail is closed, and all rows collapse once one is opened. busy compares with true,
            // so a null busy counts as not busy. The clear-highlight lambda checks the id again,
            // so it clears the highlight only while the highlight still names this row.
            SummaryRow(
                summary = s,
                selected = uiState.value.selectedSummaryId == s.id,
                onClick = OpenSessionAction(viewModel, s),
                highlighted = highlighted.value == s.id,
                onClearHighlight = { if (highlighted.value == s.id) highlighted.value = null },
                busy = s.busy == true,
                expanded = uiState.value.selectedSummaryId == null,
            )
        }
    }
}

/**
 * Timeline rows get their speaker tags rewritten with speakerMap and speakerTag before they are
 * shown.
 */
internal class TimelineItemContent(
    private val items: List<PartialSummaryDto>,
    private val speakerMap: Map<String, String>,
    private val speakerTag: String
) {

    @Composable
    fun renderItem(scope: LazyItemScope, index: Int) {
        val item = items[index]
        // speakerMap is converted with toIntKeyedMap before replaceSpeakerTags runs, and the
        // conversion is done again for the detail below.
        val displayText = replaceSpeakerTags(item.text, speakerMap.toIntKeyedMap(), speakerTag)
        // A null detail stays null and is passed as a null label.
        val displayDetail = item.detail?.let {
            replaceSpeakerTags(it, speakerMap.toIntKeyedMap(), speakerTag)
        }

        // IntrinsicSize.Min lets the left column's fillMaxHeight match the card's height, so the
        // line runs the full height of the entry.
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
                // An 8 dp circle marks the entry and is centred in the 20 dp column.
                Box(
                    modifier = Modifier
                        .size(8.dp)
                        .clip(CircleShape)
                        .background(AppColors.themeColor5)
                )
                Box(
                    // The line fills the remaining height of the row below the dot.
                    modifier = Modifier
                        .width(2.dp)
                        .weight(1f)
                        .background(AppColors.themeColor5.copy(alpha = 0.2f))
                )
            }
            Spacer(modifier = Modifier.width(Dimens.itemSpacing))
            // weight(1f) gives the card all the width left after the 20 dp column and the spacer.
            Surface(
                modifier = Modifier.weight(1f),
                shape = RoundedCornerShape(Dimens.cardCornerRadius),
                color = AppColors.themeColor3
            ) {
                // The card receives the rewritten text as summary, the unmodified item as dto, and
                // the rewritten detail as label.
                PartialSummaryCard(
                    summary = displayText,
                    dto = item,
                    label = displayDetail
                ).renderCard()
            }
        }
    }
}
