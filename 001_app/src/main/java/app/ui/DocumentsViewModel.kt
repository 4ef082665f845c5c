/*
 * Holds the document screen's state for one session and turns UI events into repository calls.
 * onEvent records a telemetry event for every event except CancelEdit and ClearError, then routes
 * to a private handler. Each handler either updates the state flow at once or launches a coroutine
 * in viewModelScope that calls the repository and folds the returned Outcome back into state. The
 * sessionId field is shared by loading, generation and delete recovery, so list results that
 * arrive after another session was opened are dropped. contentVersion is incremented whenever the
 * shown document or its stored content may have changed.
 */
package app.ui

import ai.garvozo.feature.documents.data.DocumentDto
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import garvozo.composeapp.generated.resources.Res
import garvozo.composeapp.generated.resources.error_documents_failed_generic
import garvozo.composeapp.generated.resources.error_documents_failed_quota

internal class DocumentsViewModel(
    private val repository: DocumentClient,
) : ViewModel() {
    /**
     * Every change goes through update, which applies each copy atomically, so coroutines
     * finishing at the same time do not overwrite each other's fields.
     */
    private val _state = MutableStateFlow(DocumentUiState())
    val state: StateFlow<DocumentUiState> = _state.asStateFlow()

    /** Id of the session whose documents are currently shown. */
    private var sessionId: String? = null

    fun onEvent(event: DocumentEvent) {
        when (event) {
            is DocumentEvent.LoadDocuments -> {
                Telemetry.dispatchEvent("documents_loaded", mapOf(
                    "session_id" to event.sessionId,
                ))
                loadSession(event.sessionId)
            }
            is DocumentEvent.SelectDocument -> {
                // The type is read from the current list before the handler runs; it is null when
                // the id is not in the list.
                val doc = state.value.documents.find { it.id == event.documentId }
                Telemetry.dispatchEvent("document_selected", mapOf(
                    "document_id" to event.documentId,
                    "document_type" to doc?.type,
                ))
                selectDocument(event.documentId)
            }
            is DocumentEvent.GenerateBatch -> {
                Telemetry.dispatchEvent("documents_batch_generated", mapOf(
                    "session_id" to event.sessionId,
                    "types" to event.types,
                    "batch_size" to event.types.size,
                ))
                generateDocuments(event.sessionId, event.types, event.language)
            }
            is DocumentEvent.DeleteDocument -> {
                // Looked up before deleteDocument removes the entry, because afterwards the type
                // could no longer be found.
                val doc = state.value.documents.find { it.id == event.documentId }
                Telemetry.dispatchEvent("document_deleted", mapOf(
                    "document_id" to event.documentId,
                    "document_type" to doc?.type,
                ))
                deleteDocument(event.documentId, event.sessionId)
            }
            is DocumentEvent.EnterEditMode -> {
                Telemetry.dispatchEvent("document_edit_started", mapOf(
                    "document_id" to event.documentId,
                ))
                startEditing(event.documentId)
            }
            is DocumentEvent.CancelEdit -> cancelEdit()
            is DocumentEvent.SaveEdit -> {
                Telemetry.dispatchEvent("document_edit_saved", mapOf(
                    "document_id" to event.documentId,
                    "title_length" to event.title.length,
                    "content_length" to event.content.length,
                ))
                saveEdit(event.documentId, event.content, event.title)
            }
            is DocumentEvent.ClearError -> _state.update { it.copy(error = null) }
        }
    }

    private fun loadSession(sessionId: String) {
        // Set before launching, so a later load or generation that replaces it makes this
        // coroutine's result stale at the check below.
        this.sessionId = sessionId
        viewModelScope.launch {
            // The previous session's documents, selection and edit mode are cleared immediately so
            // they are never shown under the new session while loading.
            _state.update {
                it.copy(
                    isLoading = true,
                    hasLoaded = false,
                    error = null,
                    documents = emptyList(),
                    selectedDocumentId = null,
                    isEditing = false,
                    editingTitle = "",
                    contentVersion = it.contentVersion + 1,
                )
            }
            val result = repository.listDocuments(sessionId)
            // The user may have switched sessions while we were loading.
            if (this@DocumentsViewModel.sessionId != sessionId) return@launch
            when (result) {
                is Outcome.Success ->
                    _state.update {
                        // The selection was reset to null above, so an existing one survives only
                        // if a SelectDocument event arrived during the load; otherwise the first
                        // document is chosen, or null for an empty list.
                        it.copy(
                            isLoading = false,
                            hasLoaded = true,
                            documents = result.data,
                            selectedDocumentId = it.selectedDocumentId ?: result.data.firstOrNull()?.id,
                            contentVersion = it.contentVersion + 1,
                        )
                    }
                is Outcome.Error ->
                    _state.update { it.copy(isLoading = false, hasLoaded = true, error = result.message) }
                is Outcome.Idle -> {}
            }
        }
    }

    /**
     * Selecting leaves edit mode without saving, and the version bump refreshes whatever is keyed
     * on it.
     */
    private fun selectDocument(documentId: String) {
        _state.update {
            it.copy(
                selectedDocumentId = documentId,
                isEditing = false,
                contentVersion = it.contentVersion + 1,
            )
        }
    }

    /** Generates [types] one at a time (paced) and re-lists the session once that settles. */
    private fun generateDocuments(sessionId: String, types: List<String>, language: String?) {
        this.sessionId = sessionId
        // Every requested type is marked as in progress up front and removed as its call returns,
        // whether it succeeded or failed. Duplicate types collapse into one set entry, so the
        // first of them to finish clears the mark.
        _state.update { it.copy(generatingTypes = types.toSet()) }
        viewModelScope.launch {
            val failed = mutableListOf<Pair<String, ErrorKind>>()
            // Calls run strictly one after another. For three types there are two pauses, before
            // the second and the third call, adding at least 4,000 ms.
            for (i in types.indices) {
                // Pace consecutive generations.
                if (i > 0) delay(DocumentsViewModel.BATCH_SPACING_MS)
                val type = types[i]
                val result = repository.generateDocument(sessionId, type, language)
                _state.update { it.copy(generatingTypes = it.generatingTypes - type) }
                if (result is Outcome.Error) failed += type to result.kind
            }
            if (failed.isNotEmpty()) {
                // A quota failure takes precedence: with one generic failure and one quota
                // failure, the quota message is shown.
                val quota = failed.any { it.second == ErrorKind.QuotaExceeded }
                val message: ErrorMessage =
                    if (quota) ErrorMessage.ResourceMessage(Res.string.error_documents_failed_quota)
                    else ErrorMessage.ResourceMessage(Res.string.error_documents_failed_generic)
                _state.update { it.copy(error = message) }
            }

            // Reveal the documents that did land.
            val result = repository.listDocuments(sessionId)
            // The list is fetched even when every generation failed, and its result is dropped if
            // another session was opened meanwhile.
            if (this@DocumentsViewModel.sessionId != sessionId) return@launch
            when (result) {
                is Outcome.Success ->
                    _state.update {
                        it.copy(
                            documents = result.data,
                            selectedDocumentId = result.data.firstOrNull()?.id,
                            contentVersion = it.contentVersion + 1,
                        )
                    }
                is Outcome.Error -> _state.update { it.copy(error = result.message) }
                is Outcome.Idle -> {}
            }
        }
    }

    /** Removes a document locally for instant feedback, then deletes it on the backend. */
    private fun deleteDocument(documentId: String, sessionId: String) {
        // The remaining list and the new selection come from one snapshot. With documents a, b, c
        // and b selected, deleting b selects a. Deleting c while b is selected keeps b.
        val remaining = state.value.documents.filterNot { it.id == documentId }
        val newSelected =
            if (state.value.selectedDocumentId == documentId) remaining.firstOrNull()?.id
            else state.value.selectedDocumentId
        _state.update {
            it.copy(
                documents = remaining,
                selectedDocumentId = newSelected,
                contentVersion = it.contentVersion + 1,
            )
        }

        viewModelScope.launch {
            val result = repository.deleteDocument(documentId)
            // On failure, if sessionId is still shown, the document is restored by a full reload,
            // which also clears selection, edit mode and the error just set, since loadSession
            // resets error to null.
            if (result is Outcome.Error) {
                _state.update { it.copy(error = result.message) }
                // Re-list to resync after a failed delete.
                if (this@DocumentsViewModel.sessionId == sessionId) loadSession(sessionId)
            }
        }
    }

    /** Switches the viewer/editor into edit mode for [documentId]. */
    private fun startEditing(documentId: String) {
        val doc = state.value.documents.find { it.id == documentId }
        _state.update {
            // The title falls back to the document type when it has none, and to an empty string
            // when the id is not in the list.
            it.copy(isEditing = true, editingTitle = doc?.let { d -> d.title ?: d.type } ?: "")
        }
    }

    private fun cancelEdit() {
        // No change is written back. The version bump lets the editor show the stored content
        // again.
        _state.update { it.copy(isEditing = false, contentVersion = it.contentVersion + 1) }
    }

    /**
     * Optimistically applies the live [content] and [title], then persists each change in the
     * background. A failed save surfaces an error and reverts only the fields whose save failed.
     */
    private fun saveEdit(documentId: String, content: String, title: String) {
        // The save is ignored if the document is no longer in the list, for example after a
        // delete.
        val previous = state.value.documents.find { it.id == documentId } ?: return
        val updated = previous.copy(title = title, content = content)

        // Edit mode ends immediately and contentVersion is not bumped, because the list already
        // holds the content the user typed.
        _state.update {
            it.copy(
                documents = it.documents.map { d -> if (d.id == documentId) updated else d },
                isEditing = false,
            )
        }

        viewModelScope.launch {
            var contentFailed = false
            var titleFailed = false
            var error: ErrorMessage? = null

            // Content is always uploaded. If both saves fail, this error message is kept because
            // the rename only fills an empty slot.
            when (val result = repository.uploadContent(documentId, content)) {
                is Outcome.Error -> {
                    contentFailed = true
                    error = result.message
                }
                else -> {}
            }
            // The rename call is skipped when the title is unchanged. A null previous title
            // compared with an empty string still counts as a change.
            if (title != previous.title) {
                when (val result = repository.renameDocument(documentId, title)) {
                    is Outcome.Error -> {
                        titleFailed = true
                        if (error == null) error = result.message
                    }
                    else -> {}
                }
            }

            // A field whose own save succeeded keeps its current value; only failed fields
            // go back to what they were before this save.
            val failure = error
            if (failure != null) {
                // The revert is applied to the list as it is now, so a document removed in the
                // meantime is not restored, and other documents' changes are kept.
                _state.update { s ->
                    s.copy(
                        error = failure,
                        documents = s.documents.map { d ->
                            if (d.id == documentId) d.copy(
                                title = if (titleFailed) previous.title else d.title,
                                content = if (contentFailed) previous.content else d.content,
                            ) else d
                        },
                        contentVersion = s.contentVersion + 1,
                    )
                }
            }
        }
    }

    private companion object {
        /**
         * The pause runs between the end of one generation call and the start of the next.
         */
        const val BATCH_SPACING_MS = 2_000L
    }
}
