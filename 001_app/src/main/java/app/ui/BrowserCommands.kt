/*
 * Lists command lines that could open a URL in a browser, chosen from the OS name, and checks
 * whether a launch result allows going on.
 */
package app.ui

object BrowserCommands {
    fun buildOpenCommands(url: String, osName: String): List<List<String>> {
        // Lowercasing makes the substring checks below ignore case.
        val os = osName.lowercase()
        return when {
            os.contains("win") -> listOf(
                listOf("rundll32", "url.dll,FileProtocolHandler", url),
                listOf("cmd", "/c", "start", "", url)
            )

            os.contains("mac") || os.contains("darwin") -> listOf(
                listOf("open", url)
            )

            else -> listOf(
                listOf("xdg-open", url),
                listOf("gio", "open", url),
                listOf("x-www-browser", url),
                listOf("sensible-browser", url)
            )
        }
    }

    /**
     * Returns true when the step is not required; a required step passes only on exit code 0, so a
     * null code fails it.
     */
    fun canProceed(required: Boolean, exitCode: Int?): Boolean {
        return !required || exitCode == 0
    }
}
