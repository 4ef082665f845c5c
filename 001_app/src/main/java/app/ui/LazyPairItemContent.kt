/*
 * Draws one lazy-list entry, a (key, count) pair, as a clickable pill-shaped surface whose click
 * runs a ScrollToNextMatchAction for that key. The constructor's list, coroutine scope,
 * key-to-indices map, list state and match state are shared by every call to renderItem, which a
 * lazy list invokes once per index.
 */
package app.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import kotlinx.coroutines.CoroutineScope

internal class LazyPairItemContent(
    private val items: List<Any?>,
    private val coroutineScope: CoroutineScope,
    private val statesMap: Map<Any?, Any?>,
    private val listState: LazyListState,
    private val matchState: MutableState<Any?>
) {
    /** Renders the (key, count) pair at [index] as a clickable rounded surface. */
    @Suppress("UNCHECKED_CAST")
    @Composable
    fun renderItem(scope: LazyItemScope, index: Int) {
        // Each item must be a Pair; an index outside items throws.
        val item = items[index] as Pair<Any?, Any?>
        val key = item.first as String
        // Any Number is accepted; toInt truncates, so 3.7 becomes 3.
        val count = (item.second as Number).toInt()

        // The action is rebuilt only when the scope, key, map or list state changes, so other
        // recompositions reuse the same click handler.
        val scrollAction = remember(coroutineScope, key, statesMap, listState) {
            // These casts are unchecked, so a map without List<Int> values fails only once the
            // action reads it.
            ScrollToNextMatchAction(
                scope = coroutineScope,
                key = key,
                indices = statesMap as Map<String, List<Int>>,
                state = matchState as MutableState<Map<String, Int>>,
                listState = listState
            )
        }

        // A 50 percent corner radius rounds both ends fully into a pill.
        Surface(
            modifier = Modifier.clickable(onClick = scrollAction),
            shape = RoundedCornerShape(50),
            color = AppColors.themeColor3,
            content = { ItemRowContent(text = key, count = count).content() }
        )
    }
}
