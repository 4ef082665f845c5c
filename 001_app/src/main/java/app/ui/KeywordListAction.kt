/*
 * Sealed set of actions for loading, selecting, creating, renaming and deleting keyword lists,
 * adding and deleting keywords, editing draft text and clearing the snackbar.
 */
package app.ui

sealed class KeywordListAction {
    data object LoadAction : KeywordListAction()

    /**
     * The nullable id lets this action carry no list at all, unlike the other actions that carry
     * ids.
     */
    data class SelectListAction(val id: String?) : KeywordListAction()

    data class UpdateNewListNameAction(val value: String) : KeywordListAction()

    data class CreateListAction(val listName: String) : KeywordListAction()

    data class UpdateListAction(val id: String, val name: String) : KeywordListAction()

    data class DeleteListAction(val id: String) : KeywordListAction()

    data class UpdateNewKeywordValueAction(val value: String) : KeywordListAction()

    data class AddKeywordAction(val listId: String, val value: String) : KeywordListAction()

    data class DeleteKeywordAction(val listId: String, val keywordId: String) : KeywordListAction()

    data object ClearSnackbarAction : KeywordListAction()
}
