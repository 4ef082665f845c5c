/*
 * Renders the workspace at a lazy list index as a card, marked selected when its id equals the
 * state's active id.
 */
package app.ui

import ai.garvozo.WorkspaceDto
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember

internal class WorkspaceItemContent(
    private val list: List<WorkspaceDto>,
    private val historyViewModel: HistoryViewModel2,
    private val state: State<WorkspacesState>,
) {
    @Composable
    fun renderItem(scope: LazyItemScope, idx: Int) {
        val dto = list[idx]
        val isSelected = (state.value.activeId == dto.id)
        // Keyed on the view model and workspace, so the actions are rebuilt only when either
        // changes, not on every recomposition.
        val onRename = remember(historyViewModel, dto) {
            RenameWorkspaceAction(historyViewModel, dto)
        }
        val onSelect = remember(historyViewModel, dto) {
            SelectWorkspaceAction(historyViewModel, dto)
        }
        val onDelete = remember(historyViewModel, dto) {
            DeleteWorkspaceAction(historyViewModel, dto)
        }
        // Deletion is offered only when the state's list holds more than one workspace, so the
        // last one cannot be removed here.
        WorkspaceCard(
            workspace = dto,
            isSelected = isSelected,
            onRename = onRename,
            onSelect = onSelect,
            onDelete = onDelete,
            canDelete = state.value.list.size > 1,
            canEdit = state.value.canManage,
        )
    }
}
