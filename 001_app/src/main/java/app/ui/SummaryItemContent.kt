package app.ui

import ai.garvozo.feature.history.data.SummaryDto
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

class SummaryItemContent(
    private val items: List<SummaryDto>,
    private val selectionList: List<SummaryDto>,
    private val controller: TourController,
    private val viewModel: HistoryViewModel,
    private val uiState: State<HistoryUiState>,
    private val highlighted: MutableState<String?>,
) {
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
                // The "session" key must equal the id of the matching tour step.
                Modifier.withBoundsTracking(controller, "session")
            } else {
                Modifier
            },
            contentAlignment = Alignment.TopStart,
        ) {
            SummaryRow(
                summary = s,
                selected = uiState.value.selectedId == s.id,
                onClick = { viewModel.onAction(HistoryEvent.SelectSession(s.id)) },
                highlighted = highlighted.value == s.id,
                onClearHighlight = { if (highlighted.value == s.id) highlighted.value = null },
                busy = s.busy == true,
                expanded = uiState.value.expanded,
            )
        }
    }
}
