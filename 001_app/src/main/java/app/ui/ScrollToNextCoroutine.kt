package app.ui

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableState

/** Scrolls to the next item in [chip]'s cycle and updates [state]. Runs inside a suspend context. */
internal class ScrollToNextCoroutine(
    private val chip: KeywordChipModel,
    private val indexMap: Map<String, List<Int>>,
    private val state: MutableState<Map<String, Int>>,
    private val listState: LazyListState
) {
    /**
     * Advances this chip's position and scrolls to it, wrapping round; with indices [3, 9] clicks
     * go 3, 9, 3.
     */
    suspend fun runCycle() {
        val keyLower = chip.keyword.lowercase()
        // Keys are lowercased, so the map must be keyed the same way or nothing scrolls.
        val indices = indexMap[keyLower] ?: return
        if (indices.isEmpty()) return

        // A missing entry counts as -1, so the first click lands on index 0.
        val current = state.value[keyLower] ?: -1
        val next = if (current + 1 >= indices.size) 0 else current + 1
        // A new map is assigned rather than mutating, so the state change is seen by readers.
        state.value = state.value + (keyLower to next)
        listState.animateScrollToItem(indices[next])
    }
}
