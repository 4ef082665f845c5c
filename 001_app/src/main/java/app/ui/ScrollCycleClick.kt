/*
 * Turns a chip click into a coroutine on the given scope that runs one ScrollToNextCoroutine step,
 * sharing the caller's per-keyword position map and list state.
 */
package app.ui

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** Wraps the chip click callback: launches [ScrollToNextCoroutine] inside a coroutine scope. */
internal class ScrollCycleClick(
    private val scope: CoroutineScope,
    private val chip: KeywordChipModel,
    private val indexMap: Map<String, List<Int>>,
    private val state: MutableState<Map<String, Int>>,
    private val listState: LazyListState
) {
    fun onCycleClick() {
        scope.launch {
            // Each click builds a new step object, so the cycle position carries over only through
            // state.
            ScrollToNextCoroutine(chip, indexMap, state, listState).runCycle()
        }
    }
}
