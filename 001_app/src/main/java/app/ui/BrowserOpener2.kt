package app.ui

import java.awt.Desktop
import java.net.URI

/**
 * Tiny util to open a URL in the user's default browser.
 * Tries `java.awt.Desktop.browse` first, falls back to OS-specific commands.
 */
object BrowserOpener {
    fun openUrl(url: String): Boolean {
        // A malformed URL fails here before any launch attempt.
        val uri = try { URI(url) } catch (_: Throwable) { return false }

        // 1) Desktop.browse, when supported
        val desktopOk = try {
            // Both checks are needed: Desktop may exist on a platform without BROWSE support.
            if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
                Desktop.getDesktop().browse(uri)
                true
            } else false
        } catch (_: Throwable) { false }
        if (desktopOk) return true

        // 2) OS fallbacks
        val os = System.getProperty("os.name").orEmpty().lowercase()
        val cmd = when {
            os.contains("mac") || os.contains("darwin") -> arrayOf("open", url)
            // Avoid cmd.exe so characters such as '&' in the URL are not interpreted by the shell.
            os.contains("win") -> arrayOf("rundll32", "url.dll,FileProtocolHandler", url)
            else -> arrayOf("xdg-open", url)
        }
        return try {
            // Success means only that the process started; its exit status is not checked.
            Runtime.getRuntime().exec(cmd)
            true
        } catch (_: Throwable) { false }
    }
}
