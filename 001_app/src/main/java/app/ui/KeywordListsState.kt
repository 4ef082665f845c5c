/*
 * Holds keyword lists, the selected id, draft texts, loading and error flags and an optional
 * snackbar message; the defaults give an empty state.
 */
package app.ui

import ai.garvozo.feature.keywords.data.KeywordListDto

data class KeywordListsState(
    val lists: List<KeywordListDto> = emptyList(),
    val selectedListId: String? = null,
    val newListName: String = "",
    val newKeywordValue: String = "",
    val isLoading: Boolean = false,
    val hasError: Boolean = false,
    val snackbarMessage: ErrorMessage? = null,
)
