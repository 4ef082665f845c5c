package app.ui

import java.awt.Desktop
import java.net.URI

/**
 * Opens a URL in the default browser using AWT Desktop API.
 * Falls back to xdg-open if AWT fails.
 * Returns true if succeeded.
 */
fun openInBrowser(url: String): Boolean {
    // Desktop support is not checked first; an unsupported platform throws and lands in the
    // fallback.
    return try {
        Desktop.getDesktop().browse(URI(url))
        true
    } catch (e: Exception) {
        try {
            // The fallback is always `xdg-open`, whatever the OS.
            Runtime.getRuntime().exec(arrayOf("xdg-open", url))
            true
        } catch (e2: Exception) {
            false
        }
    }
}
