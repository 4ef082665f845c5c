package app.ui

/**
 * Ações possíveis na tela de Editor de Documentos.
 */
sealed class EditorAction {
    /** Carrega a lista de documentos da sessão */
    data class LoadDocuments(val sessionId: String) : EditorAction()

    /** Seleciona um documento para visualizar o conteúdo */
    data class SelectDocument(val documentId: String) : EditorAction()

    /** Dispara geração de batch multi-tipo */
    data class GenerateBatch(
        val sessionId: String,
        val types: List<String>
    ) : EditorAction()

    /** Exclui um documento */
    data class DeleteDocument(val documentId: String, val sessionId: String) : EditorAction()

    /** Entra em modo edição para o documento informado */
    data class EnterEditMode(val documentId: String) : EditorAction()

    /** Cancela o modo edição */
    data object CancelEdit : EditorAction()

    /** Salva as alterações feitas no modo edição */
    data class SaveEdit(
        val documentId: String,
        val content: String,
        val title: String
    ) : EditorAction()

    /** Limpa mensagem de erro exibida */
    data object ClearError : EditorAction()
}
