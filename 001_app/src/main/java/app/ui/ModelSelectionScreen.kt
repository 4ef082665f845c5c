package app.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import garvozo.composeapp.generated.resources.Res
import garvozo.composeapp.generated.resources.cd_back
import garvozo.composeapp.generated.resources.label_model_selection
import org.jetbrains.compose.resources.stringResource
import org.koin.compose.koinInject

/** One row of the model list: the model, its title and description, and an optional note. */
data class ModelOption(val model: ModelSize, val title: String, val description: String, val note: String)

/** A model: select it when downloaded, download it, or delete it. */
@Composable
fun ModelItemRow(
    option: ModelOption,
    selected: ModelSelectionState,
    onSelect: () -> Unit,
    onAction: (ModelAction) -> Unit,
) {
    val name = option.model.name
    /**
     * Download state is keyed by the enum name (for example "Base"), not by the key.
     */
    val downloaded = name in selected.downloadedModels
    Column(Modifier.fillMaxWidth().padding(vertical = 8.dp)) {
        Row(
            Modifier.fillMaxWidth().clickable(enabled = downloaded, onClick = onSelect),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // An unsaved choice wins over the saved one. Either may hold the key ("base") or the
            // enum name ("Base"), compared ignoring case.
            RadioButton(
                selected = (selected.temporarySelectedModel ?: selected.selectedModel)
                    ?.let { it.equals(option.model.key, true) || it.equals(name, true) } == true,
                onClick = onSelect,
                enabled = downloaded,
            )
            Column(Modifier.weight(1f)) {
                Text(option.title, style = MaterialTheme.typography.titleMedium)
                Text(option.description, style = MaterialTheme.typography.bodySmall)
                if (option.note.isNotEmpty()) Text(option.note, style = MaterialTheme.typography.bodySmall)
            }
            if (option.model == selected.recommendedModel) ModelOptionComposables.RecommendedBadgeSurface()
            // During a download no action button is shown; the progress bar below takes its place.
            when {
                selected.isDownloading[name] == true -> Unit
                downloaded -> IconButton(onClick = { onAction(ModelAction.DeleteModel(option.model)) }) { ModelOptionComposables.DeleteIcon() }
                else -> IconButton(onClick = { onAction(ModelAction.DownloadModel(option.model)) }) { ModelOptionComposables.DownloadIcon() }
            }
        }
        if (selected.isDownloading[name] == true) {
            // Shows 0 until the first progress value arrives.
            LinearProgressIndicator(progress = { selected.downloadProgress[name] ?: 0f }, modifier = Modifier.fillMaxWidth())
        }
    }
}

/** Settings page for the local Whisper model. */
@Composable
fun ModelSelectionScreen(
    onBack: () -> Unit,
    showNavigationIcon: Boolean,
    viewModel: ModelViewModel = koinInject(),
) {
    val state by viewModel.stateFlow.collectAsState()
    Column(Modifier.fillMaxWidth().padding(Dimens.padLarge)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            if (showNavigationIcon) {
                IconButton(onClick = onBack) {
                    Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = stringResource(Res.string.cd_back))
                }
            }
            Text(stringResource(Res.string.label_model_selection), style = MaterialTheme.typography.titleLarge)
        }
        state.acceleratorName?.let { Text(it, style = MaterialTheme.typography.bodySmall) }
        ModelSize.entries.forEach { model ->
            ModelItemRow(
                option = ModelOption(model, model.name, "${model.sizeMb} MB", ""),
                selected = state,
                onSelect = { viewModel.dispatch(ModelAction.SelectModel(model)) },
                onAction = { viewModel.dispatch(it) },
            )
        }
        // Selecting only changes the on-screen choice; this button dispatches the save.
        Button(onClick = { viewModel.dispatch(ModelAction.SaveSelection) }, content = ModelOptionComposables.SaveButton)
    }
}
