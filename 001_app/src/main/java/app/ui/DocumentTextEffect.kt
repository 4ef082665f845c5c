/*
 * Fills the editor's fields, but only while the UI state says editing is on: the body comes from
 * the document's content and the title from the UI state, not the document.
 */
package app.ui

import ai.garvozo.feature.documents.data.DocumentDto

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.text.input.TextFieldValue

import kotlinx.coroutines.CoroutineScope

internal class DocumentTextEffect(private val dto: DocumentDto, private val state: State<DocumentUiState>, private val textState: MutableState<TextFieldValue>, private val titleState: MutableState<String>) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        if (state.value.isEditing) {
            // A fresh TextFieldValue places the cursor at the start, and null content gives an
            // empty field.
            textState.value = TextFieldValue(dto.content.orEmpty())
            titleState.value = state.value.editingTitle
        }
    }
}
