/*
 * A click handler that toggles one template's type in a shared selection list. A selected item is
 * removed, and an unselected one is added only while canSelect is true; otherwise a snackbar is
 * launched.
 */
package app.ui

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.snapshots.SnapshotStateList

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * isSelected and canSelect are fixed when the handler is built, so a handler built before the list
 * changes acts on those old values.
 */
internal class ToggleSelectionClickHandler(private val isSelected: Boolean, private val selection: androidx.compose.runtime.snapshots.SnapshotStateList<String>, private val item: DocumentTemplate, private val canSelect: Boolean, private val scope: CoroutineScope, private val hostState: androidx.compose.material3.SnackbarHostState, private val message: String) : () -> Unit {
    override fun invoke() {
        if (isSelected) {
            // Only the first matching entry is removed, and the list change recomposes readers of
            // the selection.
            selection.remove(item.type)
        } else if (canSelect) {
            selection.add(item.type)
        } else {
            // Selection is full: tell the user instead of adding.
            scope.launch(block = ShowSnackbarClickEffect(hostState, message))
        }
    }
}
