/*
 * Suspends while the held list state animates its scroll to the requested item index.
 */
package app.ui

import androidx.compose.foundation.lazy.LazyListState

internal class ScrollToIndexLambda(private val state: LazyListState) {
    suspend fun scrollTo(index: Int) { state.animateScrollToItem(index) }
}
