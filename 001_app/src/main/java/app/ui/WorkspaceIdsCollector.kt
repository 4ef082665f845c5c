/*
 * Reduces each emitted workspace list to a set of ids, so duplicate ids collapse into one. It
 * hands that set to the view model and then reapplies filters against it.
 */
package app.ui

import ai.garvozo.WorkspaceDto
import kotlinx.coroutines.flow.FlowCollector

internal class WorkspaceIdsCollector(
    private val viewModel: HistoryViewModel,
) : FlowCollector<List<WorkspaceDto>> {
    override suspend fun emit(value: List<WorkspaceDto>) {
        updateWorkspaceIds(value)
    }

    private fun updateWorkspaceIds(workspaces: List<WorkspaceDto>) {
        viewModel.setWorkspaceIds(workspaces.map { it.id }.toSet())
        viewModel.reapplyFilters()
    }
}
