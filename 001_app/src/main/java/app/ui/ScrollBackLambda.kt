/*
 * Animates the list to the item just before the stored index, so index 3 scrolls to item 2. At
 * index 0 or below, nothing scrolls.
 */
package app.ui

import androidx.compose.foundation.lazy.LazyListState
import kotlinx.coroutines.CoroutineScope

internal class ScrollBackLambda(private val index: Int, private val state: LazyListState) {
    suspend fun scrollBack(scope: CoroutineScope) { if (index > 0) { state.animateScrollToItem(index - 1) } }
}
