package app.ui

import ai.garvozo.util.chooseSaveLocation
import java.io.File
import kotlinx.coroutines.CoroutineScope

/**
 * Opens the save-location chooser with the given title and default file name.
 * Returns `null` when no file was chosen.
 */
internal class SaveLocationChooser(private val chooserTitle: String, private val defaultFileName: String) {
    /**
     * The scope argument is not used; the result comes only from chooseSaveLocation with the
     * stored title and name.
     */
    suspend fun runChooser(scope: CoroutineScope): File? =
        chooseSaveLocation(chooserTitle, defaultFileName)
}
