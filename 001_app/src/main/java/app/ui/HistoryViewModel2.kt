/*
 * Holds the workspace list, the selected workspace id, and the loading, error, snackbar and
 * delete-confirmation flags in one state flow for the UI. Collectors started in init copy the
 * stored selection into the state, load from the server when the user signs in or moves to a paid
 * plan, and write each non-empty list back to the settings store as a cache. UI events go through
 * handleAction, which sends each one to a method that collects a repository flow and turns its
 * Loading, Success and Error outcomes into state updates. Deleting takes two calls: BeginDelete
 * stages a workspace and ConfirmDelete deletes it.
 */
package app.ui

import ai.garvozo.feature.history.data.HistoryRepository
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class HistoryViewModel2(
    private val workspaceRepository: WorkspaceApi,
    private val historyRepository: HistoryRepository,
    private val preferencesRepository: SettingsStore,
    private val accountRepository: AuthService,
) : ViewModel() {

    /**
     * Only this class writes the mutable flow; the UI reads it through state.
     */
    private val uiState = MutableStateFlow(WorkspacesState())
    val state: StateFlow<WorkspacesState> = uiState.asStateFlow()

    init {
        viewModelScope.launch {
            // The stored selection is the source of truth for activeId. Every write through
            // setActiveWorkspaceId comes back through this flow.
            preferencesRepository.activeWorkspaceId
                .collect { id ->
                    uiState.update { it.copy(activeId = id) }
                }
        }

        // Signing out clears the list and flags but leaves activeId as it is, because activeId is
        // set only from the stored selection.
        viewModelScope.launch {
            accountRepository.observeUser()
                .map { it != null }
                .distinctUntilChanged()
                .collect { authenticated ->
                    if (authenticated) {
                        // Show the cached workspaces until the server list arrives
                        val cached = preferencesRepository.workspaces.firstOrNull() ?: emptyList()
                        // The cache fills the list only when it is empty, so older cached data
                        // never replaces a list that is already loaded; Load runs in both cases.
                        if (cached.isNotEmpty() && uiState.value.list.isEmpty()) {
                            uiState.update { it.copy(list = cached) }
                        }
                        handleAction(WorkspaceAction.Load)
                    } else {
                        uiState.update {
                            it.copy(
                                list = emptyList(),
                                isLoading = false,
                                hasError = false,
                            )
                        }
                    }
                }
        }

        // Both a signed-out user and a FREE plan give false. Management actions check this flag,
        // and each change to true starts a reload.
        viewModelScope.launch {
            accountRepository.observeUser()
                .map { it != null && it.plan != PlanTier.FREE }
                .distinctUntilChanged()
                .collect { canManage ->
                    uiState.update { it.copy(canManage = canManage) }
                    if (canManage) {
                        handleAction(WorkspaceAction.Load)
                    }
                }
        }

        // Only non-empty lists are saved, so the empty list left after sign-out does not erase the
        // cache.
        viewModelScope.launch {
            uiState
                .map { it.list }
                .distinctUntilChanged()
                .collect { list -> if (list.isNotEmpty()) preferencesRepository.setWorkspaces(list) }
        }
    }

    /**
     * init and deleteWorkspace also call this with Load, so server refreshes all go through one
     * entry point.
     */
    fun handleAction(action: WorkspaceAction) {
        when (action) {
            WorkspaceAction.Load -> refreshWorkspaces()
            is WorkspaceAction.SetActive -> saveSelectedWorkspace(action.id)
            is WorkspaceAction.Create -> createWorkspace(action.name, action.color)
            is WorkspaceAction.Rename -> renameWorkspace(action.id, action.name, null)
            is WorkspaceAction.UpdateColor -> renameWorkspace(action.id, null, action.color.orEmpty())
            is WorkspaceAction.BeginDelete -> selectWorkspace(action.id)
            WorkspaceAction.CancelDelete -> uiState.update { it.copy(pendingDelete = null) }
            is WorkspaceAction.ConfirmDelete -> deleteWorkspace(action.moveTo)
            WorkspaceAction.ClearSnackbar -> uiState.update { it.copy(snackbarMessage = null) }
        }
    }

    /**
     * Each call starts a new collection and does not cancel collections that are still running.
     */
    private fun refreshWorkspaces() {
        viewModelScope.launch {
            workspaceRepository.listWorkspaces().collect { result ->
                when (result) {
                    is Outcome.Loading -> uiState.update { it.copy(isLoading = true, hasError = false) }
                    is Outcome.Success -> {
                        // If the server returns the same id twice, only the first entry is kept.
                        val list = result.data.distinctBy { it.id }
                        val currentId = uiState.value.activeId
                        // Keep the current workspace if it still exists, else fall back to the default or first one
                        val activeId = when {
                            // With list [a, b(default)]: current "a" is kept; a current "x" that
                            // no longer exists falls back to b; with no default item it falls back
                            // to a; with an empty list it becomes null.
                            currentId != null && list.any { it.id == currentId } -> currentId
                            else -> list.firstOrNull { it.isDefault }?.id ?: list.firstOrNull()?.id
                        }
                        // The store is written only when the selection changes. The write comes
                        // back through the init collector, which sets the same id again.
                        if (activeId != null && activeId != currentId) {
                            preferencesRepository.setActiveWorkspaceId(activeId)
                        }
                        uiState.update {
                            it.copy(
                                list = list,
                                activeId = activeId,
                                isLoading = false,
                                hasError = false,
                            )
                        }
                    }
                    is Outcome.Error -> {
                        // If a list is already on screen, an error shows only a snackbar and keeps
                        // the list. With nothing on screen, it sets the full error state instead.
                        val hasPreviousData = uiState.value.list.isNotEmpty()
                        uiState.update {
                            it.copy(
                                isLoading = false,
                                hasError = !hasPreviousData,
                                snackbarMessage = if (hasPreviousData) result.message else null,
                            )
                        }
                    }
                }
            }
        }
    }

    private fun saveSelectedWorkspace(selectedId: String) {
        viewModelScope.launch {
            preferencesRepository.setActiveWorkspaceId(selectedId)
        }
    }

    private fun createWorkspace(name: String, color: String?) {
        // Requests are dropped without any feedback when the user can't manage workspaces or the
        // trimmed name is empty. For example, "  " is ignored and " Team " is sent as "Team".
        if (!uiState.value.canManage) return
        val clean = name.trim()
        if (clean.isEmpty()) return
        viewModelScope.launch {
            workspaceRepository.createWorkspace(clean, color).collect { result ->
                when (result) {
                    is Outcome.Loading -> uiState.update { it.copy(isLoading = true) }
                    is Outcome.Success -> uiState.update {
                        // The created workspace is added to the end of the local list; no reload
                        // is started.
                        it.copy(list = it.list + result.data, isLoading = false)
                    }
                    is Outcome.Error -> uiState.update {
                        it.copy(isLoading = false, snackbarMessage = result.message)
                    }
                }
            }
        }
    }

    /**
     * Rename sends a null color, and UpdateColor sends a null name and turns a null color into an
     * empty string.
     */
    private fun renameWorkspace(id: String, name: String?, color: String?) {
        if (!uiState.value.canManage) return
        viewModelScope.launch {
            workspaceRepository.updateWorkspace(id, name, color).collect { result ->
                when (result) {
                    is Outcome.Loading -> uiState.update { it.copy(isLoading = true) }
                    is Outcome.Success -> uiState.update {
                        // The matching entry is replaced in place by the item the server returns,
                        // so the order of the list stays the same.
                        it.copy(
                            list = it.list.map { item -> if (item.id == id) result.data else item },
                            isLoading = false,
                        )
                    }
                    is Outcome.Error -> uiState.update {
                        it.copy(isLoading = false, snackbarMessage = result.message)
                    }
                }
            }
        }
    }

    private fun selectWorkspace(id: String) {
        if (!uiState.value.canManage) return
        // An id that is not in the list stages nothing.
        val target = uiState.value.list.firstOrNull { it.id == id } ?: return
        uiState.update { it.copy(pendingDelete = target) }
    }

    private fun deleteWorkspace(moveTo: String?) {
        if (!uiState.value.canManage) return
        val target = uiState.value.pendingDelete ?: return
        // The staged target is cleared before the request starts. If the request fails, it is not
        // staged again.
        uiState.update { it.copy(pendingDelete = null) }
        viewModelScope.launch {
            workspaceRepository.deleteWorkspace(target.id, moveTo).collect { result ->
                when (result) {
                    is Outcome.Loading -> uiState.update { it.copy(isLoading = true) }
                    is Outcome.Success -> {
                        val nextList = uiState.value.list.filter { it.id != target.id }
                        // Example: deleting active "a" from [a, b, c] makes b active when moveTo
                        // is null, or c when moveTo is "c".
                        if (uiState.value.activeId == target.id) {
                            val replacement = moveTo ?: nextList.firstOrNull()?.id
                            if (replacement != null) preferencesRepository.setActiveWorkspaceId(replacement)
                        }
                        uiState.update { it.copy(list = nextList, isLoading = false) }
                        // After the local removal, a reload brings the list and selection back in
                        // line with the server.
                        handleAction(WorkspaceAction.Load)
                        // Items were moved to another workspace, so the history needs reloading
                        if (moveTo != null) historyRepository.refreshSummaries()
                    }
                    is Outcome.Error -> uiState.update {
                        it.copy(isLoading = false, snackbarMessage = result.message)
                    }
                }
            }
        }
    }

}
