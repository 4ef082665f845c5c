/*
 * Animates a lazy list's state to its last item; an empty list leaves the scroll position
 * unchanged.
 */
package app.ui

import androidx.compose.foundation.lazy.LazyListState
import kotlinx.coroutines.CoroutineScope

class ScrollToLastItemAction(
    private val list: List<TranscriptUiModel>,
    private val state: LazyListState
) {
    suspend fun runSuspend(scope: CoroutineScope) {
        if (list.isNotEmpty()) {
            state.animateScrollToItem(list.size - 1)
        }
    }
}
