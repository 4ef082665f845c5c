package app.ui

import ai.garvozo.feature.history.data.SummaryDto
import androidx.compose.runtime.MutableState

/** Clears the keyword highlight when it still points at [dto]. */
internal class ClearHighlightAction(
    private val dto: SummaryDto,
    private val highlighted: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        // Only clears when still pointing at this row, so a newer highlight elsewhere survives.
        if (highlighted.value == dto.id) highlighted.value = null
    }
}
