package app.ui

/** UI state data class for the model selection screen. */
data class ModelSelectionState(
    val hasAccelerator: Boolean = false,
    val acceleratorName: String? = null,
    val acceleratorTier: GpuTier = GpuTier.NONE,
    val recommendedModel: ModelSize = ModelSize.Base,
    val selectedModel: String? = null,
    val temporarySelectedModel: String? = null,
    val downloadProgress: Map<String, Float> = emptyMap(),
    val isDownloading: Map<String, Boolean> = emptyMap(),
    val downloadedModels: Set<String> = emptySet()
)
