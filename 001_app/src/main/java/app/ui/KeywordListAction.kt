package app.ui

/**
 * Every user or lifecycle event for the keyword list screen, handled as one closed set.
 */
sealed class KeywordListAction {
    data object Load : KeywordListAction()

    /**
     * A null id clears the selection.
     */
    data class SelectList(val id: String?) : KeywordListAction()

    data class UpdateNewListName(val value: String) : KeywordListAction()

    data class CreateList(val name: String) : KeywordListAction()

    data class UpdateList(val id: String, val name: String) : KeywordListAction()

    data class DeleteList(val id: String) : KeywordListAction()

    data class UpdateNewKeywordValue(val value: String) : KeywordListAction()

    /**
     * Carries the target list id explicitly rather than relying on the current selection.
     */
    data class AddKeyword(val listId: String, val value: String) : KeywordListAction()

    data class DeleteKeyword(val listId: String, val keywordId: String) : KeywordListAction()

    data object ClearSnackbar : KeywordListAction()
}
