package app.ui

import ai.garvozo.feature.history.data.SummaryDto
import ui.HistoryEvent

/** Selects [dto] as the session to render in detail. */
internal class OpenSessionAction(
    private val viewModel: HistoryViewModel,
    private val dto: SummaryDto,
) : () -> Unit {
    override fun invoke() {
        // Routes through the view model rather than setting selection locally.
        viewModel.onAction(HistoryEvent.OpenDetail(dto.id))
    }
}
