/*
 * Writes the document's content to the given file and reports success or failure in a snackbar.
 */
package app.ui

import ai.garvozo.feature.documents.data.DocumentDto

import androidx.compose.material3.SnackbarHostState

import java.io.File

import kotlinx.coroutines.CoroutineScope

internal class WriteDocumentFileEffect(private val dto: DocumentDto, private val file: java.io.File, private val hostState: androidx.compose.material3.SnackbarHostState, private val successMessage: String, private val errorMessage: String) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        try {
            val text = dto.content.orEmpty()
            // writeText encodes the text as UTF-8 and replaces any earlier file content; null
            // content leaves an empty file.
            file.writeText(text)
            hostState.showSnackbar(successMessage.format(file.name))
        } catch (e: Exception) {
            // An exception's message, or nothing if it has none, is put into the error format.
            hostState.showSnackbar(errorMessage.format(e.message.orEmpty()))
        }
    }
}
