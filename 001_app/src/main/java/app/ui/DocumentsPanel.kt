/*
 * Renders the generate-and-browse view over DocumentsViewModel. It reads the model's state flow
 * and sends every user action back as a DocumentEvent. The template selection is the only state
 * kept locally: a list that the catalog rows and the Generate button share, which is emptied once
 * a batch is sent. Errors from the state go through one snackbar and are then cleared in the
 * model. When a document is selected, DocumentDetail takes the lower half and works from the same
 * state holder.
 */
package app.ui

import ai.garvozo.feature.documents.data.DocumentDto
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.TextFieldValue
import garvozo.composeapp.generated.resources.Res
import garvozo.composeapp.generated.resources.action_cancel
import garvozo.composeapp.generated.resources.action_remove
import garvozo.composeapp.generated.resources.action_save
import garvozo.composeapp.generated.resources.tour_detail_ai_tools_title
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.jetbrains.compose.resources.stringResource
import org.koin.compose.koinInject

/**
 * The session detail's "ai_tools" tab: generates documents from the template catalog (at most
 * [maxSelect] at once, each row showing [cost]), lists the session's documents, and shows, edits,
 * deletes or saves to a file the selected one.
 */
@Composable
internal fun DocumentsPanel(
    sessionId: String,
    maxSelect: Int,
    cost: Int,
    viewModel: DocumentsViewModel = koinInject(),
    settings: SettingsStore = koinInject(),
) {
    // The collect starts from null, so a batch sent before the settings flow first emits carries
    // no language.
    val language = settings.finalSummaryLanguage.collectAsState(null).value
    val stateHolder = viewModel.state.collectAsState()
    val state = stateHolder.value
    val scope = rememberCoroutineScope()
    val snackbar = remember { SnackbarHostState() }
    // Keyed by sessionId, so moving to another session starts with nothing picked.
    val selected = remember(sessionId) { mutableStateListOf<String>() }
    val templates = TemplateCatalog.getTemplates()
    val limitMessage = "You can pick up to $maxSelect templates at once."
    // The rows get the same `selected` list that the Generate button sends, plus the cap, the
    // limit text and the snackbar.
    val rows = SelectableItemsContent(templates, selected, maxSelect, scope, limitMessage, snackbar, cost)

    // Runs on first composition and again each time sessionId changes, reloading that session's
    // documents.
    LaunchedEffect(sessionId) { viewModel.onEvent(DocumentEvent.LoadDocuments(sessionId)) }
    val error = state.error?.resolve()
    // Keyed on the resolved text, so each new message relaunches the effect. showSnackbar suspends
    // until the snackbar is gone, and only then does ClearError reset the error, so the same
    // message can be shown again later.
    LaunchedEffect(error) {
        if (error != null) {
            snackbar.showSnackbar(error)
            viewModel.onEvent(DocumentEvent.ClearError)
        }
    }

    Scaffold(snackbarHost = { SnackbarHost(snackbar) }) { padding ->
        // Templates above the selected document: the detail pane is too narrow to hold both side by side.
        Column(Modifier.padding(padding).fillMaxSize()) {
            Column(Modifier.weight(1f).fillMaxWidth().padding(Dimens.spacingMedium), verticalArrangement = Arrangement.spacedBy(Dimens.spacingSmall)) {
                Text(stringResource(Res.string.tour_detail_ai_tools_title), style = MaterialTheme.typography.titleMedium)
                LazyColumn(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(Dimens.spacingSmall)) {
                    // Rows are built by index, so the catalog order from getTemplates() is the
                    // order on screen.
                    items(templates.size) { rows.itemContent(this, it) }
                }
                // distinct() drops repeated picks before sending. The button stays disabled while
                // any type is still generating, so two batches never run at once.
                Button(
                    onClick = {
                        viewModel.onEvent(DocumentEvent.GenerateBatch(sessionId, selected.distinct(), language))
                        selected.clear()
                    },
                    enabled = selected.isNotEmpty() && !state.hasGeneratingTypes,
                    modifier = Modifier.fillMaxWidth(),
                ) { Text("Generate") }
                HorizontalDivider()
                // One spinner covers both the first load and a batch in progress.
                if (state.isLoading || state.hasGeneratingTypes) CircularProgressIndicator(Modifier.size(Dimens.iconSize))
                // Each type still being generated gets its own line, for example "summary…".
                state.generatingTypes.forEach { type -> Text("$type…", style = MaterialTheme.typography.bodySmall) }
                FlowRow {
                    // A document with no title shows its name. The selected one is bold, matched
                    // by id against selectedDocumentId.
                    state.documents.forEach { doc ->
                        Text(
                            doc.title ?: doc.name,
                            modifier = Modifier.clickable { viewModel.onEvent(DocumentEvent.SelectDocument(doc.id)) }.padding(Dimens.spacingSmall),
                            fontWeight = if (doc.id == state.selectedDocumentId) FontWeight.Bold else FontWeight.Normal,
                        )
                    }
                }
            }
            // Both this box and the template column above use weight(1f), so they split the height
            // equally. With no selection the templates take it all.
            state.selectedDocument?.let { doc ->
                Box(Modifier.weight(1f).fillMaxWidth().padding(Dimens.spacingMedium)) { DocumentDetail(doc, sessionId, stateHolder, viewModel, snackbar) }
            }
        }
    }
}

/** The selected document: Markdown view with edit, delete and save, or the title and body editor. */
@Composable
private fun DocumentDetail(
    doc: DocumentDto,
    sessionId: String,
    stateHolder: androidx.compose.runtime.State<DocumentUiState>,
    viewModel: DocumentsViewModel,
    snackbar: SnackbarHostState,
) {
    // The holder itself is passed on rather than only its value, so the effect below can read the
    // state as it is when it runs.
    val state = stateHolder.value
    val scope = rememberCoroutineScope()
    // Keyed by doc.id: choosing another document starts the editor from that document's content,
    // and null content gives an empty field.
    val text = remember(doc.id) { mutableStateOf(TextFieldValue(doc.content.orEmpty())) }
    val title = remember(doc.id) { mutableStateOf(state.editingTitle) }
    // Relaunches whenever the document, the edit mode or contentVersion changes. It hands
    // DocumentTextEffect the state holder and both field states.
    LaunchedEffect(doc.id, state.isEditing, state.contentVersion, block = DocumentTextEffect(doc, stateHolder, text, title))

    Column(Modifier.fillMaxSize(), verticalArrangement = Arrangement.spacedBy(Dimens.spacingSmall)) {
        if (state.isEditing) {
            OutlinedTextField(title.value, { title.value = it }, Modifier.fillMaxWidth(), singleLine = true)
            MarkdownField(text.value, { text.value = it }, Modifier.weight(1f).fillMaxWidth())
            Row(horizontalArrangement = Arrangement.spacedBy(Dimens.spacingSmall)) {
                // Sends the edited title and the plain text of the field. Leaving edit mode is
                // left to the model.
                Button(onClick = { viewModel.onEvent(DocumentEvent.SaveEdit(doc.id, title.value, text.value.text)) }) {
                    Text(stringResource(Res.string.action_save))
                }
                TextButton(onClick = { viewModel.onEvent(DocumentEvent.CancelEdit) }) { Text(stringResource(Res.string.action_cancel)) }
            }
        } else {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(doc.title ?: doc.name, Modifier.weight(1f), style = MaterialTheme.typography.titleMedium)
                TextButton(onClick = { viewModel.onEvent(DocumentEvent.EnterEditMode(doc.id)) }) { Text("Edit") }
                TextButton(onClick = {
                    scope.launch {
                        // The chooser runs on the IO dispatcher. A null result, such as a
                        // cancelled dialog, ends the launch before anything is written.
                        val file = withContext(Dispatchers.IO) { SaveLocationChooser("Save document", "${doc.title ?: doc.name}.md").runChooser(this) } ?: return@launch
                        WriteDocumentFileEffect(doc, file, snackbar, "Saved %s", "Couldn't save the file: %s").invoke(this)
                    }
                }) { Text("Save to file") }
                TextButton(onClick = {
                    scope.launch {
                        val file = withContext(Dispatchers.IO) { SaveLocationChooser("Export PDF", "${doc.title ?: doc.name}.pdf").runChooser(this) } ?: return@launch
                        // Same flow as the Markdown save, but the export is named with the .pdf
                        // extension and the application/pdf type.
                        ExportDocumentEffect(file, doc, "pdf", "application/pdf", snackbar, "Saved %s", "Couldn't save the file: %s").invoke(this)
                    }
                }) { Text("PDF") }
                // The session id goes with the delete so the model knows which session's list to
                // update.
                TextButton(onClick = { viewModel.onEvent(DocumentEvent.DeleteDocument(doc.id, sessionId)) }) {
                    Text(stringResource(Res.string.action_remove))
                }
            }
            MarkdownView(doc.content.orEmpty(), Modifier.weight(1f).fillMaxWidth())
        }
    }
}
