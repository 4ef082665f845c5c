/*
 * Forwards a begin-delete request for this workspace's id to the history view model when invoked.
 */
package app.ui

import ai.garvozo.WorkspaceDto

internal class DeleteWorkspaceAction(
    private val historyViewModel: HistoryViewModel2,
    private val dto: WorkspaceDto,
) : () -> Unit {
    override fun invoke() {
        historyViewModel.handleAction(WorkspaceAction.BeginDelete(dto.id))
    }
}
