/*
 * Holds the state for a screen of keyword lists, turns user actions into repository calls and
 * updates that state from the results. Every action enters through onEvent, which records a
 * telemetry event for most actions and then either edits the state directly or hands off to a
 * private operation. Each operation checks its input, launches a coroutine in viewModelScope and
 * collects a repository flow. The Idle, Success and Error outcomes of that flow set the loading
 * flag, patch the lists held in state, or put a message in the snackbar field. All changes go
 * through one MutableStateFlow, which the UI reads as a read-only StateFlow.
 */
package app.ui

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import garvozo.composeapp.generated.resources.Res
import garvozo.composeapp.generated.resources.error_keyword_too_long
import garvozo.composeapp.generated.resources.error_keywords_list_name_too_long
import garvozo.composeapp.generated.resources.snackbar_no_keyword_lists

/**
 * ViewModel for managing keyword lists and keywords.
 *
 * This ViewModel allows users to create, rename, add, delete keywords and keyword lists.
 * It streams data from the [KeywordRepository] and handles user actions such as list selection,
 * keyword addition, and list management. State is managed via [KeywordListsState] and errors are
 * converted to [ErrorMessage] for user feedback.
 *
 * @property repository The repository for accessing keyword and keyword list data.
 */
class KeywordListViewModel(
    private val repository: KeywordRepository,
) : ViewModel() {
    /**
     * Single source of truth for the screen. Every handler replaces its value with a copy, so
     * fields it does not touch carry over between updates.
     */
    private val mutableState = MutableStateFlow(KeywordListsState())
    /**
     * Read-only view of the same flow, so only this class can change the state.
     */
    val uiState: StateFlow<KeywordListsState> = mutableState.asStateFlow()

    /**
     * Starting the load in init means the repository is observed as soon as the ViewModel exists,
     * before any UI event arrives.
     */
    init {
        onEvent(KeywordListAction.LoadAction)
    }

    /**
     * Handles user actions and triggers corresponding state changes or operations.
     *
     * @param action The user action to process.
     */
    fun onEvent(action: KeywordListAction) {
        when (action) {
            KeywordListAction.LoadAction -> {
                // The counts come from the state as it stands before this load runs. On the first
                // call from init, both the list count and the keyword total are 0.
                val totalKeywordCount = mutableState.value.lists.sumOf { it.keywords.size }
                Telemetry.dispatchEvent(
                    "keyword_lists_loaded",
                    mapOf(
                        "list_count" to mutableState.value.lists.size,
                        "total_keyword_count" to totalKeywordCount,
                    ),
                )
                loadKeywordLists()
            }
            is KeywordListAction.CreateListAction -> {
                Telemetry.dispatchEvent("keyword_list_created", mapOf("list_name_length" to action.listName.length))
                createList(action.listName)
            }
            is KeywordListAction.UpdateListAction -> {
                Telemetry.dispatchEvent("keyword_list_updated", mapOf("list_id" to action.id, "new_name_length" to action.name.length))
                renameList(action.id, action.name)
            }
            is KeywordListAction.AddKeywordAction -> {
                Telemetry.dispatchEvent("keyword_added", mapOf("list_id" to action.listId, "keyword_length" to action.value.length))
                addKeyword(action.listId, action.value)
            }
            is KeywordListAction.DeleteListAction -> {
                // The list is looked up before deletion so the event can report how many keywords
                // it held; an unknown id reports 0.
                val list = mutableState.value.lists.firstOrNull { it.id == action.id }
                Telemetry.dispatchEvent(
                    "keyword_list_deleted",
                    mapOf(
                        "list_id" to action.id,
                        "keyword_count" to (list?.keywords?.size ?: 0),
                    ),
                )
                deleteList(action.id)
            }
            is KeywordListAction.DeleteKeywordAction -> {
                Telemetry.dispatchEvent("keyword_deleted", mapOf("list_id" to action.listId, "keyword_id" to action.keywordId))
                deleteKeyword(action.listId, action.keywordId)
            }
            is KeywordListAction.SelectListAction -> {
                Telemetry.dispatchEvent("keyword_list_selected", mapOf("list_id" to action.id))
                // The selection is set without checking that the id exists. The loading and
                // deletion handlers are the ones that later drop or replace a selection that no
                // longer matches a list.
                mutableState.value = mutableState.value.copy(selectedListId = action.id)
            }
            is KeywordListAction.UpdateNewListNameAction -> {
                // Only stores the text being typed; nothing is validated until CreateListAction
                // arrives.
                mutableState.value = mutableState.value.copy(
                    newListName = action.value,
                )
            }
            is KeywordListAction.UpdateNewKeywordValueAction -> {
                mutableState.value = mutableState.value.copy(
                    newKeywordValue = action.value,
                )
            }

            KeywordListAction.ClearSnackbarAction -> {
                // Resetting to null lets the UI show the next message; otherwise the same message
                // would stay in state.
                mutableState.value = mutableState.value.copy(snackbarMessage = null)
            }
        }
    }

    /**
     * Loads all keyword lists and their keywords from the repository.
     */
    private fun loadKeywordLists() {
        // Collection continues for as long as the repository flow keeps emitting within
        // viewModelScope, so later emissions replace the lists without another LoadAction.
        viewModelScope.launch {
            repository.observeKeywordLists().collect { result ->
                when (result) {
                    is Outcome.Idle -> {
                        // Idle also clears hasError, so a new load hides an earlier failure state
                        // while it runs.
                        mutableState.value = mutableState.value.copy(isLoading = true, hasError = false)
                    }
                    is Outcome.Success -> {
                        val lists = result.data
                        // The previous selection survives only if the new lists still contain that
                        // id; otherwise it becomes null, with no fallback to another list. For
                        // example, "b" selected with new lists [a, c] gives null.
                        val selectedId =
                            mutableState.value.selectedListId?.takeIf { targetListId ->
                                lists.any { it.id == targetListId }
                            }

                        mutableState.value =
                            mutableState.value.copy(
                                lists = lists,
                                selectedListId = selectedId,
                                isLoading = false,
                            )
                    }
                    is Outcome.Error -> {
                        // An error with nothing loaded yet becomes a full error state: hasError is
                        // true and no snackbar is shown. An error while lists are already shown
                        // keeps them, leaves hasError false and reports the message as a snackbar
                        // instead.
                        val noData = mutableState.value.lists.isEmpty()
                        mutableState.value =
                            mutableState.value.copy(
                                isLoading = false,
                                hasError = noData,
                                snackbarMessage = if (!noData) result.message else null,
                            )
                    }
                }
            }
        }
    }

    /**
     * Creates a new keyword list with the given name.
     *
     * @param listName The name of the new keyword list.
     */
    private fun createList(listName: String) {
        // Blank names are ignored silently, with no message.
        if (listName.isBlank()) return

        // Names of up to 30 characters pass. A 31-character name sets the too-long snackbar, and
        // no repository call is made.
        if (listName.length > 30) {
            mutableState.value =
                mutableState.value.copy(
                    snackbarMessage = ErrorMessage.ResourceMessage(Res.string.error_keywords_list_name_too_long),
                )

            return
        }

        viewModelScope.launch {
            repository.createKeywordList(listName).collect { result ->
                when (result) {
                    is Outcome.Idle -> {
                        // Unlike the load handler, Idle here only raises the loading flag and
                        // leaves hasError as it was.
                        mutableState.value = mutableState.value.copy(isLoading = true)
                    }
                    is Outcome.Success -> {
                        // The created list is appended at the end and selected. The input field is
                        // cleared so the form is ready for another name.
                        val updatedLists = mutableState.value.lists + result.data
                        mutableState.value =
                            mutableState.value.copy(
                                lists = updatedLists,
                                selectedListId = result.data.id,
                                newListName = "",
                                isLoading = false,
                            )
                    }
                    is Outcome.Error -> {
                        mutableState.value =
                            mutableState.value.copy(
                                isLoading = false,
                                snackbarMessage = result.message,
                            )
                    }
                }
            }
        }
    }

    /**
     * Renames an existing keyword list.
     *
     * @param listId The ID of the list to rename.
     * @param newName The new name for the list.
     */
    private fun renameList(
        listId: String,
        newName: String,
    ) {
        // A blank id or a blank name ends the call with no state change and no message.
        if (listId.isBlank() || newName.isBlank()) return

        // Uses the same 30-character limit and the same message as createList.
        if (newName.length > 30) {
            mutableState.value =
                mutableState.value.copy(
                    snackbarMessage = ErrorMessage.ResourceMessage(Res.string.error_keywords_list_name_too_long),
                )
            return
        }

        viewModelScope.launch {
            repository.renameKeywordList(listId, newName).collect { result ->
                when (result) {
                    is Outcome.Idle -> {
                        mutableState.value = mutableState.value.copy(isLoading = true)
                    }
                    is Outcome.Success -> {
                        // The list with the matching id is replaced whole by the returned list, so
                        // every field comes from the repository's version; the other lists are
                        // untouched.
                        val updatedLists =
                            mutableState.value.lists.map { list ->
                                if (list.id == listId) result.data else list
                            }

                        mutableState.value =
                            mutableState.value.copy(
                                lists = updatedLists,
                                isLoading = false,
                            )
                    }
                    is Outcome.Error -> {
                        mutableState.value =
                            mutableState.value.copy(
                                isLoading = false,
                                snackbarMessage = result.message,
                            )
                    }
                }
            }
        }
    }

    /**
     * Adds a keyword to a keyword list by list ID and keyword value.
     *
     * @param listId The ID of the list.
     * @param keywordValue The keyword to add.
     */
    private fun addKeyword(
        listId: String,
        keywordValue: String,
    ) {
        if (listId.isBlank() || keywordValue.isBlank()) return

        // Keywords may be up to 64 characters. At 65 or more, the too-long snackbar is set and the
        // repository is skipped.
        if (keywordValue.length > 64) {
            mutableState.value =
                mutableState.value.copy(
                    snackbarMessage = ErrorMessage.ResourceMessage(Res.string.error_keyword_too_long),
                )
            return
        }

        viewModelScope.launch {
            repository.addKeyword(listId, keywordValue).collect { result ->
                when (result) {
                    is Outcome.Idle -> {
                        mutableState.value = mutableState.value.copy(isLoading = true)
                    }
                    is Outcome.Success -> {
                        val updatedLists =
                            mutableState.value.lists.map { list ->
                                if (list.id == listId) {
                                    // The returned keyword is appended at the end of the matching
                                    // list. If no list has listId, the lists stay as they were,
                                    // but the input field is still cleared.
                                    list.copy(keywords = list.keywords + result.data)
                                } else {
                                    list
                                }
                            }

                        mutableState.value =
                            mutableState.value.copy(
                                lists = updatedLists,
                                newKeywordValue = "",
                                isLoading = false,
                            )
                    }
                    is Outcome.Error -> {
                        mutableState.value =
                            mutableState.value.copy(
                                isLoading = false,
                                snackbarMessage = result.message,
                            )
                    }
                }
            }
        }
    }

    /**
     * Deletes a keyword list by ID.
     *
     * @param listId The ID of the list to delete.
     */
    private fun deleteList(listId: String) {
        if (listId.isBlank()) return

        viewModelScope.launch {
            repository.deleteKeywordList(listId).collect { result ->
                when (result) {
                    is Outcome.Idle -> {
                        mutableState.value = mutableState.value.copy(isLoading = true)
                    }
                    is Outcome.Success -> {
                        val updatedLists = mutableState.value.lists.filter { it.id != listId }
                        // Keeps the current id if that list survives the deletion; otherwise picks
                        // the first remaining list, or null if none remain. With lists [a, b, c]
                        // and b selected, deleting b selects a, and deleting c keeps b. Deleting
                        // the only list leaves null.
                        val newSelectedId =
                            mutableState.value.selectedListId.takeIf { selected ->
                                updatedLists.any { it.id == selected }
                            } ?: updatedLists.firstOrNull()?.id

                        mutableState.value =
                            mutableState.value.copy(
                                lists = updatedLists,
                                selectedListId = newSelectedId,
                                isLoading = false,
                            )
                    }
                    is Outcome.Error -> {
                        mutableState.value =
                            mutableState.value.copy(
                                isLoading = false,
                                snackbarMessage = result.message,
                            )
                    }
                }
            }
        }
    }

    /**
     * Deletes a keyword from a keyword list by list ID and keyword ID.
     *
     * @param listId The ID of the list containing the keyword.
     * @param keywordId The ID of the keyword to delete.
     */
    private fun deleteKeyword(
        listId: String,
        keywordId: String,
    ) {
        if (listId.isBlank() || keywordId.isBlank()) return

        viewModelScope.launch {
            repository
                .deleteKeyword(listId, keywordId)
                .collect { result ->
                    when (result) {
                        is Outcome.Idle -> {
                            mutableState.value = mutableState.value.copy(isLoading = true)
                        }
                        is Outcome.Success -> {
                            val updatedLists =
                                mutableState.value.lists.map { list ->
                                    if (list.id == listId) {
                                        // Only the keyword with that id inside the matching list
                                        // is removed; a keyword with the same id in another list
                                        // is left alone.
                                        list.copy(keywords = list.keywords.filter { it.id != keywordId })
                                    } else {
                                        list
                                    }
                                }

                            mutableState.value =
                                mutableState.value.copy(
                                    lists = updatedLists,
                                    isLoading = false,
                                )
                        }
                        is Outcome.Error -> {
                            mutableState.value =
                                mutableState.value.copy(
                                    isLoading = false,
                                    snackbarMessage = result.message,
                                )
                        }
                    }
                }
        }
    }

    /**
     * Shows a snackbar message if there are no keyword lists.
     *
     * @param show Whether to show the message if the list is empty.
     */
    fun showEmptyListsMessage(show: Boolean) {
        // Requires both the flag and an empty list, so a call with show false, or with lists
        // present, changes nothing. This method only sets the message and never clears it.
        if (show && mutableState.value.lists.isEmpty()) {
            mutableState.value =
                mutableState.value.copy(
                    snackbarMessage = ErrorMessage.ResourceMessage(Res.string.snackbar_no_keyword_lists),
                )
        }
    }
}
