/*
 * Closed set of workspace commands held as plain values: load, create, rename, recolor, set
 * active, a begin/cancel/confirm delete sequence, and clearing the snackbar.
 */
package app.ui

sealed class WorkspaceAction {
    data object Load : WorkspaceAction()
    data class Create(val name: String, val color: String?) : WorkspaceAction()
    data class Rename(val id: String, val name: String) : WorkspaceAction()
    data class UpdateColor(val id: String, val color: String?) : WorkspaceAction()
    data class SetActive(val id: String) : WorkspaceAction()
    data class BeginDelete(val id: String) : WorkspaceAction()
    data object CancelDelete : WorkspaceAction()
    /**
     * Names no workspace id, only an optional moveTo id, which may be null.
     */
    data class ConfirmDelete(val moveTo: String?) : WorkspaceAction()
    data object ClearSnackbar : WorkspaceAction()
}
