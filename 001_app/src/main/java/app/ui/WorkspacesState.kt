/*
 * Immutable snapshot of the workspaces screen: list, active id, loading and error flags, snackbar
 * message, workspace pending deletion, manage permission.
 */
package app.ui

import ai.garvozo.WorkspaceDto

data class WorkspacesState(
    val list: List<WorkspaceDto> = emptyList(),
    val activeId: String? = null,
    val isLoading: Boolean = false,
    val hasError: Boolean = false,
    val snackbarMessage: ErrorMessage? = null,
    val pendingDelete: WorkspaceDto? = null,
    val canManage: Boolean = false,
)
