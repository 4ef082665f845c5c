/*
 * Tracks an ordered list of step ids, the on-screen rect of each step, and the selected step, all
 * in Compose state. A step counts as visible only while its id has a rect, and all selection and
 * navigation work on that filtered list. Callers feed ids through updateItems and rects through
 * putRect and removeRect. selectFirst then shows the tour, selectNext and selectPrevious move
 * through it, and hiding launches onMarkTourSeen on the supplied scope.
 */
package app.ui

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.geometry.Rect
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class TourController(
    val key: String,
    private val scope: CoroutineScope,
    private val hasSeenTour: suspend () -> Boolean,
    private val onMarkTourSeen: suspend () -> Unit,
) {
    private var items by mutableStateOf<List<String>>(emptyList())
    private val rects = mutableStateMapOf<String, Rect>()
    var isVisible by mutableStateOf(false)
        private set
    /**
     * Plain field rather than snapshot state, so changing it triggers no recomposition.
     */
    var expanded: Boolean = false
    private var selectedId by mutableStateOf<String?>(null)

    fun visibleItems(): List<String> = items.filter { rects.containsKey(it) }

    val hasVisibleSteps: Boolean get() = visibleItems().isNotEmpty()

    fun resolveSelected(): String? {
        val visible = visibleItems()
        if (visible.isEmpty()) return null
        // With items [a,b,c,d], visible [a,c,d] and b selected, the loop below returns c. If the
        // selected id is not in items at all, dropWhile empties the list and the last visible step
        // is returned.
        val current = selectedId
        if (current == null) {
            return visible.first()
        } else if (current in visible) {
            return current
        }

        // The selected item is no longer visible: take the next visible one after it.
        for (item in items.dropWhile { it != current }.drop(1)) {
            if (item in visible) {
                return item
            }
        }
        return visible.last()
    }

    fun selectedIndex(): Int {
        // -1 when no step has a rect.
        val selected = resolveSelected() ?: return -1
        return visibleItems().indexOf(selected)
    }

    val itemCount: Int get() = visibleItems().size

    fun getRect(id: String): Rect? = rects[id]

    fun putRect(id: String, rect: Rect) {
        // Writes only on change, so identical rects do not notify state readers.
        if (rects[id] != rect) {
            rects[id] = rect
        }
    }

    fun removeRect(id: String) {
        rects.remove(id)
    }

    suspend fun isTourSeen(): Boolean = hasSeenTour()

    /** Marks the auto-start as settled, so it is not attempted again for this controller. */
    fun setAutoStartHandled(handled: Boolean) {
        expanded = handled
    }

    fun updateItems(newItems: List<String>) {
        if (items != newItems) {
            items = newItems
        }
    }

    fun selectIndex(index: Int) {
        val id = visibleItems().getOrNull(index) ?: return
        selectedId = id
    }

    fun selectFirst() {
        val visible = visibleItems()
        if (visible.isEmpty()) return
        selectedId = visible.first()
        isVisible = true
    }

    fun selectNext() {
        val visible = visibleItems()
        val current = resolveSelected() ?: run {
            hide()
            return
        }
        val index = visible.indexOf(current)
        // Advancing past the last visible step hides the tour.
        if (index >= 0 && index != visible.lastIndex) {
            selectedId = visible[index + 1]
        } else {
            hide()
        }
    }

    fun selectPrevious() {
        val visible = visibleItems()
        val current = resolveSelected() ?: return
        val index = visible.indexOf(current)
        // At the first step this does nothing.
        if (index > 0) {
            selectedId = visible[index - 1]
        }
    }

    fun dismiss() = hide()

    fun hide() {
        // The guard makes onMarkTourSeen launch only on a change from shown to hidden.
        if (!isVisible) return
        isVisible = false
        scope.launch { onMarkTourSeen() }
    }
}
