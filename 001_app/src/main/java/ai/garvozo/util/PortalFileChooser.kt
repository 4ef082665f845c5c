package ai.garvozo.util

import app.ui.SandboxDetector
import java.awt.FileDialog
import java.awt.Frame
import java.io.File

/**
 * Asks the user for a "save as" location:
 *  - sandboxed -> [PortalFileChooser.saveFile];
 *  - otherwise -> the AWT FileDialog in save mode.
 * Returns null when the dialog was cancelled.
 */
fun chooseSaveLocation(title: String, fileName: String): File? =
    if (SandboxDetector.isSandboxed) {
        PortalFileChooser.saveFile(title, fileName)
    } else {
        val dialog = FileDialog(null as Frame?, title, FileDialog.SAVE)
        dialog.file = fileName
        // A modal AWT FileDialog blocks here until the user confirms or cancels, so directory and
        // file can be read right after.
        dialog.isVisible = true
        // Cancelling leaves directory or file null, so either being null yields null.
        if (dialog.directory != null && dialog.file != null) File(dialog.directory, dialog.file) else null
    }

/**
 * The save dialog inside a sandbox (Flatpak, Snap), where AWT's native dialog cannot reach the
 * user's folders: a Swing chooser, whose paths the sandbox's document portal serves.
 */
object PortalFileChooser {
    fun saveFile(title: String, fileName: String): File? {
        val chooser = javax.swing.JFileChooser().apply {
            dialogTitle = title
            selectedFile = File(fileName)
        }
        return if (chooser.showSaveDialog(null) == javax.swing.JFileChooser.APPROVE_OPTION) chooser.selectedFile else null
    }
}
