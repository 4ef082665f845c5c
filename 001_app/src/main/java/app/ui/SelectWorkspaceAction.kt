/*
 * Passes a nullable hex string to the history view model as a color update for this workspace.
 */
package app.ui

import ai.garvozo.WorkspaceDto

internal class SelectWorkspaceAction(
    private val historyViewModel: HistoryViewModel2,
    private val dto: WorkspaceDto,
) : (String?) -> Unit {
    override fun invoke(hex: String?) {
        historyViewModel.handleAction(WorkspaceAction.UpdateColor(dto.id, hex))
    }
}
