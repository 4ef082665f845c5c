package app.ui

/**
 * Events the AI tools tab sends to [DocumentsViewModel].
 */
sealed class DocumentEvent {
    /**
     * Sent again whenever the panel's session changes.
     */
    data class LoadDocuments(val sessionId: String) : DocumentEvent()
    data class SelectDocument(val documentId: String) : DocumentEvent()
    /** [language] is the summary language chosen in the settings; null leaves it to the server. */
    data class GenerateBatch(val sessionId: String, val types: List<String>, val language: String? = null) : DocumentEvent()
    data class DeleteDocument(val documentId: String, val sessionId: String) : DocumentEvent()
    data class EnterEditMode(val documentId: String) : DocumentEvent()
    /**
     * CancelEdit and ClearError carry no data, so one instance serves every send.
     */
    data object CancelEdit : DocumentEvent()
    data class SaveEdit(val documentId: String, val title: String, val content: String) : DocumentEvent()
    data object ClearError : DocumentEvent()
}
