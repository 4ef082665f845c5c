/*
 * Holds the immutable state for a document list screen, covering loading, errors, selection, title
 * editing and in-progress generation; the derived properties are recomputed from these fields on
 * every read.
 */
package app.ui

import ai.garvozo.feature.documents.data.DocumentDto

// ==================== Document State ====================
data class DocumentUiState(
    val isLoading: Boolean = false,
    val hasLoaded: Boolean = false,
    val error: ErrorMessage? = null,
    val documents: List<DocumentDto> = emptyList(),
    val selectedDocumentId: String? = null,
    val isEditing: Boolean = false,
    val editingTitle: String = "",
    val generatingTypes: Set<String> = emptySet(),
    val contentVersion: Int = 0
) {
    /**
     * Yields null when no id is selected or no loaded document has that id; if ids repeat, the
     * first match in list order wins.
     */
    val selectedDocument: DocumentDto?
        get() = documents.find { it.id == selectedDocumentId }

    val hasDocuments: Boolean
        get() = documents.isNotEmpty()

    val hasGeneratingTypes: Boolean
        get() = generatingTypes.isNotEmpty()
}
