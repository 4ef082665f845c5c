package app.ui

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.flow.FlowCollector

/**
 * Maps each emitted tab key to its tab index and writes that index into [tabState].
 * `null` or unknown keys are ignored.
 */
internal class SummaryStateCollector(private val tabState: MutableState<Int>) : FlowCollector<String?> {
    override suspend fun emit(value: String?) {
        if (value == null) return
        // Keys that indexOfTab does not know yield null and leave the selected tab unchanged, so
        // no index is guessed.
        TourDetailTabs.indexOfTab(value)?.let { setSelectedTab(tabState, it) }
    }
}

/** Selects the tab at [index]. */
internal fun setSelectedTab(tabState: MutableState<Int>, index: Int) {
    tabState.value = index
}
