/*
 * Exports one document to the given file through DocumentExporter and reports the result in a
 * snackbar. Running it suspends until that snackbar is dismissed or its action is taken.
 */
package app.ui

import ai.garvozo.feature.documents.data.DocumentDto

import androidx.compose.material3.SnackbarHostState

import java.io.File

import kotlinx.coroutines.CoroutineScope

internal class ExportDocumentEffect(private val file: java.io.File, private val dto: DocumentDto, private val kind: String, private val mimeType: String, private val hostState: androidx.compose.material3.SnackbarHostState, private val successMessage: String, private val errorMessage: String) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // Documents without a title are exported under their name.
        DocumentExporter.export(file, dto.title ?: dto.name, dto.name, dto.content.orEmpty(), kind = kind, mimeType = mimeType)
            .onSuccess {
                // The success text is a format string whose placeholder receives the file's name.
                // On failure, the error's message, or nothing if it has none, fills the error
                // format.
                hostState.showSnackbar(successMessage.format(file.name))
            }
            .onFailure { error ->
                hostState.showSnackbar(errorMessage.format(error.message.orEmpty()))
            }
    }
}
