/*
 * Draws one list element as a clickable, pill-shaped surface that shows its label badge.
 * renderItem reads the element at index i and builds a ScrollCycleClick from the shared scope,
 * map, list state and selection state. A click on the surface then calls that handler's
 * onCycleClick.
 */
package app.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import kotlinx.coroutines.CoroutineScope

class LazyItemSurfaceContent(
    private val items: List<Any?>,
    private val coroutineScope: CoroutineScope,
    private val map: Map<*, *>,
    private val listState: LazyListState,
    private val selectedState: MutableState<*>
) {
    @Suppress("UNCHECKED_CAST")
    @Composable
    fun renderItem(scope: androidx.compose.foundation.lazy.LazyItemScope, i: Int) {
        // The cast throws ClassCastException when the element at i is not a KeywordChipModel; callers
        // must fill items with KeywordChipModel only.
        val item = items[i] as KeywordChipModel
        // remember builds a new handler only when the scope, item, map or list state changes.
        // selectedState is not a key, so the handler keeps the state object it first captured.
        val onClick = remember(coroutineScope, item, map, listState) { ScrollCycleClick(coroutineScope, item, map as Map<String, List<Int>>, selectedState as MutableState<Map<String, Int>>, listState) }
        val color = AppColors.themeColor3
        Surface(
            modifier = Modifier.clickable(onClick = onClick::onCycleClick),
            shape = androidx.compose.foundation.shape.RoundedCornerShape(50),
            color = color
        ) {
            LabelBadgeContent(item).render()
        }
    }
}
