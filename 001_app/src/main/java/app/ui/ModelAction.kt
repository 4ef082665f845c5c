/*
 * Actions the model selection screen can issue; all but SaveSelection carry the ModelSize they
 * target.
 */
package app.ui

sealed class ModelAction {
    data class SelectModel(val model: ModelSize) : ModelAction()
    data object SaveSelection : ModelAction()
    data class DownloadModel(val model: ModelSize) : ModelAction()
    data class DeleteModel(val model: ModelSize) : ModelAction()
}
