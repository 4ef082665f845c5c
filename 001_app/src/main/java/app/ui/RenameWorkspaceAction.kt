/*
 * Sends a rename for this workspace, by id, with the entered name to the history view model.
 */
package app.ui

import ai.garvozo.WorkspaceDto

internal class RenameWorkspaceAction(
    private val historyViewModel: HistoryViewModel2,
    private val dto: WorkspaceDto,
) : (String) -> Unit {
    override fun invoke(newName: String) {
        historyViewModel.handleAction(WorkspaceAction.Rename(dto.id, newName))
    }
}
