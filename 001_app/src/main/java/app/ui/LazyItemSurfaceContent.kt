package app.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import kotlinx.coroutines.CoroutineScope

/**
 * Renders one entry of items as a rounded, clickable badge.
 */
class LazyItemSurfaceContent(
    private val items: List<Any?>,
    private val coroutineScope: CoroutineScope,
    private val map: Map<*, *>,
    private val listState: LazyListState,
    private val selectedState: MutableState<*>
) {
    @Composable
    fun renderItem(scope: androidx.compose.foundation.lazy.LazyItemScope, i: Int) {
        // The cast throws ClassCastException when the element at i is not a LabelSource; callers
        // must fill items with LabelSource only.
        val item = items[i] as LabelSource
        // selectedState is left out of the remember keys, so a new state object does not rebuild
        // the click handler until another key changes.
        val onClick = remember(coroutineScope, item, map, listState) { ScrollCycleClick(coroutineScope, item, map, selectedState, listState) }
        val color = AppColors.themeColor3
        Surface(
            modifier = Modifier.clickable(onClick = onClick),
            shape = androidx.compose.foundation.shape.RoundedCornerShape(50),
            color = color
        ) {
            LabelBadgeContent(item).render()
        }
    }
}
