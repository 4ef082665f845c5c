/*
 * Maps the lowercased os.name to an OperatingSystem2 once, on first access, then returns that
 * cached value on every later call.
 */
package app.ui

/**
 * Detects the current operating system. The result is cached.
 */
object OsDetector {

    private val osLazy: OperatingSystem2 by lazy { detectOs() }

    val currentOs: OperatingSystem2
        get() = osLazy

    val isWindows: Boolean
        get() = currentOs == OperatingSystem2.WINDOWS

    private fun detectOs(): OperatingSystem2 {
        val name = System.getProperty("os.name").lowercase()

        // First matching branch wins; for example "sunos" matches none and yields UNKNOWN.
        return when {
            name.contains("mac") -> OperatingSystem2.MACOS
            name.contains("win") -> OperatingSystem2.WINDOWS
            name.contains("nux") || name.contains("nix") -> OperatingSystem2.LINUX
            else -> OperatingSystem2.UNKNOWN
        }
    }
}
