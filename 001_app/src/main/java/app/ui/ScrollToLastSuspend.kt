/*
 * Suspends while animating the list to its last item.
 */
package app.ui

import androidx.compose.foundation.lazy.LazyListState
import kotlinx.coroutines.CoroutineScope

@Suppress("FunctionName")
internal class ScrollToLastSuspend(
    private val listState: LazyListState,
    private val items: List<TranscriptUiModel2>,
) {
    internal suspend fun runSuspend(scope: CoroutineScope) {
        // The target is items.size - 1, so a list of three items scrolls to index 2.
        listState.animateScrollToItem(items.size - 1)
    }
}
