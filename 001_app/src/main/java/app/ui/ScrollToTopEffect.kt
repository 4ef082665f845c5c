package app.ui

import androidx.compose.foundation.lazy.LazyListState
import kotlinx.coroutines.CoroutineScope

/**
 * Animates the LazyColumn back to the top.
 */
internal class ScrollToTopEffect(
    private val listState: LazyListState,
) {
    suspend fun CoroutineScope.runWith() {
        // Suspends until the scroll animation finishes or the coroutine is cancelled.
        listState.animateScrollToItem(0)
    }
}
