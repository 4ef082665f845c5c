/*
 * Holds the model-selection screen state in one StateFlow, built up by three coroutines started in
 * init: hardware detection, watching the saved selection, and scanning installed model files. UI
 * actions enter through dispatch. A pick is first staged in temporarySelectedModel and reaches the
 * repository only on SaveSelection. Download flags, progress and the installed set are keyed by
 * enum name, while selections store the model's key.
 */
package app.ui

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class ModelViewModel(
    private val repository: ModelService,
) : ViewModel() {

    private val state = MutableStateFlow(ModelSelectionState())
    val stateFlow: StateFlow<ModelSelectionState> = state.asStateFlow()

    init {
        refreshStorage()
        observeModels()
        loadModelCatalog()
    }

    fun dispatch(action: ModelAction) = when (action) {
        is ModelAction.SelectModel -> setCurrentModel(action.model)
        is ModelAction.SaveSelection -> applySelection()
        is ModelAction.DownloadModel -> downloadModel(action.model)
        is ModelAction.DeleteModel -> deleteModelFiles(action.model)
    }

    private fun deleteModelFiles(model: ModelDownloader.WhisperModel) {
        viewModelScope.launch(Dispatchers.IO) {
            val modelsDir = AppDirs.getModelsDir()
            // Deletes both the finished file and any leftover partial ".part" download, then
            // rescans so the installed set no longer lists the model.
            val file = File(modelsDir, model.fileName)
            if (file.exists()) file.delete()
            val partFile = File(modelsDir, "${model.fileName}.part")
            if (partFile.exists()) partFile.delete()

            loadModelCatalog()
        }
    }

    private fun loadModelCatalog() {
        viewModelScope.launch(Dispatchers.IO) {
            // The installed set is rebuilt from scratch and replaces the old one, so a deleted
            // model drops out rather than lingering from an earlier scan.
            val availableModels = ModelDownloader.WhisperModel.entries.filter {
                ModelDownloader.isInstalled(it)
            }.map { it.name }.toSet()

            state.update { it.copy(downloadedModels = availableModels) }
        }
    }

    private fun setCurrentModel(model: ModelDownloader.WhisperModel) {
        state.update { it.copy(temporarySelectedModel = model.key) }
    }

    private fun applySelection() {
        // Without a staged pick nothing is saved; observeModels seeds the staged pick from the
        // saved model, so this only returns early before the repository emits.
        val model = state.value.temporarySelectedModel ?: return
        viewModelScope.launch {
            // The model is saved before the selection is marked confirmed, so a confirmed flag
            // never points at a model that was not yet stored.
            repository.saveSelectedModel(model)
            repository.setSelectionConfirmed(true)
        }
    }

    private fun downloadModel(model: ModelDownloader.WhisperModel) {
        // Skips the request when this model is already flagged as downloading.
        if (state.value.isDownloading[model.name] == true) return

        viewModelScope.launch {
            state.update { it.copy(isDownloading = it.isDownloading + (model.name to true)) }
            try {
                // Each emitted value replaces the model's progress entry, and the last value stays
                // in the map after the download ends.
                ModelDownloader.downloadModel(model).collect { progress ->
                    state.update { current ->
                        current.copy(
                            downloadProgress = current.downloadProgress + (model.name to progress)
                        )
                    }
                }
                // Reached only when the flow completes without throwing; a failure skips the
                // rescan.
                loadModelCatalog()
            } catch (e: Exception) {
                // Errors are only printed, not written to state; the finally block still clears
                // the downloading flag on success or failure.
                e.printStackTrace()
            } finally {
                state.update { it.copy(isDownloading = it.isDownloading + (model.name to false)) }
            }
        }
    }

    /** Reads hardware-detection state and tier-driven model pick. */
    private fun refreshStorage() {
        viewModelScope.launch {
            // Uses the app's own bin directory when the locator finds none.
            val binDir = BinaryLocator.locate() ?: AppDirs.getBinDir()
            val binary = File(binDir, BinaryNames.defaultName())
            val hw = GpuDetector.detectGpu(binary)
            state.update {
                it.copy(
                    hasAccelerator = hw.provider != "cpu" && hw.tier != GpuTier.NONE,
                    acceleratorName = hw.acceleratorName,
                    acceleratorTier = hw.tier,
                    recommendedModel = modelForHardware(hw.tier),
                )
            }
        }
    }


    private fun observeModels() {
        viewModelScope.launch {
            repository.observeSelectedModel()
                .collect { model ->
                    state.update { it.copy(
                        selectedModel = model,
                        temporarySelectedModel = it.temporarySelectedModel ?: model
                    ) }
                }
        }
    }
}
