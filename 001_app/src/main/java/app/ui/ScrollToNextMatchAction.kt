/*
 * Cycles through search matches on each call: it looks up the match indices for the lowercased
 * key, advances a per-key cursor kept in shared state, and animates the list to that match inside
 * a launched coroutine.
 */
package app.ui

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class ScrollToNextMatchAction(
    private val scope: CoroutineScope,
    private val key: String,
    private val indices: Map<String, List<Int>>,
    private val state: MutableState<Map<String, Int>>,
    private val listState: LazyListState,
) : () -> Unit {
    private fun launchScroll() {
        scope.launch {
            val lowerKey = key.lowercase()
            val matches = indices[lowerKey] ?: return@launch
            if (matches.isEmpty()) return@launch
            val current = state.value[lowerKey] ?: -1
            // The cursor wraps to the first match after the last one: with 3 matches and cursor 2,
            // next becomes 0, and a missing cursor (-1) starts at 0.
            val next = if (current + 1 >= matches.size) 0 else current + 1
            state.value = state.value + (lowerKey to next)
            listState.animateScrollToItem(matches[next])
        }
    }

    override fun invoke() = launchScroll()
}
