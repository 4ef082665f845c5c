package app.ui

import java.io.File

/**
 * Best-effort, offline packaging/distribution detection.
 * Env/file lookups can be injected.
 */
object PackagingInfo {
    fun isFlatpak(
        hasFile: (String) -> Boolean = { path -> File(path).exists() },
        env: (String) -> String? = { name -> System.getenv(name) },
    ): Boolean {
        // A Flatpak is detected by either the info file or a non-blank FLATPAK_ID.
        val flatpakInfo = hasFile("/.flatpak-info")
        return flatpakInfo || !env("FLATPAK_ID").isNullOrBlank()
    }

    fun updateCommand(
        flatpak: Boolean = SandboxDetector.isFlatpak,
        snap: Boolean = SandboxDetector.isSnap,
        env: (String) -> String? = { name -> System.getenv(name) },
    ): String? {
        return when {
            flatpak -> {
                // A missing or blank FLATPAK_ID falls back to the fixed app id, so a command is
                // always returned.
                val appId = env("FLATPAK_ID").takeIf { !it.isNullOrBlank() } ?: "com.example.Studio"
                "flatpak update $appId"
            }
            snap -> {
                // A blank SNAP_NAME falls back to the fixed snap name.
                val snapName = env("SNAP_NAME").takeIf { !it.isNullOrBlank() } ?: "example-studio"
                "snap refresh $snapName"
            }
            else -> null
        }
    }

    /**
     * Best-effort guess of how the application was installed.
     *
     * Notes:
     * - Sandbox and environment signals take precedence.
     * - Heuristics are deliberately simple and offline-only.
     */
    fun packageType(
        osType: OperatingSystem2 = OsDetector.currentOs,
        flatpak: Boolean = SandboxDetector.isFlatpak,
        env: (String) -> String? = { name -> System.getenv(name) },
        resourceDir: String? = System.getProperty("compose.application.resources.dir"),
    ): String {
        // Sandbox signals.
        if (flatpak) return "flatpak"

        // AppImage: environment hint.
        if (!env("APPIMAGE").isNullOrBlank()) return "appimage"

        // Snap: environment hint.
        if (!env("SNAP").isNullOrBlank()) return "snap"

        // Without a resources dir, assume a dev run.
        val res = resourceDir?.takeIf { it.isNotBlank() }?.replace('\\', '/')
        // Checks run in order: flatpak, then APPIMAGE, then SNAP, then the resources dir. The
        // first match wins.
        if (res == null) return "dev"

        // Common dev/test layouts.
        if (res.contains("/build/")) return "dev"

        // The dir is compared after backslashes become slashes, so "C:\Program
        // Files\WindowsApps\x" matches, ignoring case.
        if (res.contains("/WindowsApps/", ignoreCase = true)) return "msix"

        // The OS alone decides the type only when no sandbox, environment or path signal applied.
        // Linux is always reported as "deb".
        return when (osType) {
            OperatingSystem2.MACOS -> "dmg"
            OperatingSystem2.WINDOWS -> "msi"
            OperatingSystem2.LINUX -> "deb"
            OperatingSystem2.UNKNOWN -> "unknown"
        }
    }
}
