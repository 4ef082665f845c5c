/*
 * Collects Linux telemetry fields: the distro from the os-release file, and the desktop and
 * session type from the environment. parseOsRelease checks the OS name and reads the file, then
 * passes the text to parseReleaseFields, which takes the content and the environment lookup as
 * parameters.
 */
package app.ui

import java.io.File

/** Чтение дистрибутива Linux для телеметрии. */
internal object LinuxDistroInfo {
    /**
     * Поля распределения и графической сессии на Linux; на других ОС — пусто.
     */
    fun parseOsRelease(
        osName: String = System.getProperty("os.name").orEmpty(),
        file: File = File("/etc/os-release"),
        envGetter: (String) -> String? = System::getenv,
    ): Map<String, String> {
        // Any OS name containing "nux" passes. An unreadable or missing file becomes empty
        // content, so distro is "unknown".
        if (!osName.lowercase().contains("nux")) return emptyMap()
        val content = runCatching { if (file.isFile) file.readText() else "" }.getOrDefault("")
        return parseReleaseFields(content, envGetter)
    }

    /** Разбирает содержимое os-release и переменные сессии. */
    fun parseReleaseFields(
        content: String,
        envGetter: (String) -> String?,
    ): Map<String, String> {
        // Takes the first line starting with the key and "=", strips surrounding quotes, and turns
        // empty into null.
        fun value(key: String): String? =
            content.lineSequence()
                .firstOrNull { it.startsWith("$key=") }
                ?.substringAfter("=")
                ?.trim()
                ?.trim('"')
                ?.ifEmpty { null }
        val id = value("ID") ?: "unknown"
        val version = value("VERSION_ID")
        // ID=ubuntu with VERSION_ID="22.04" gives "ubuntu 22.04".
        val distro = if (version != null) "$id $version" else id
        // Returns the first non-blank variable, in the given order, or "unknown".
        fun env(vararg keys: String): String =
            keys.firstNotNullOfOrNull { key -> envGetter(key)?.trim()?.takeIf { it.isNotEmpty() } }
                ?: "unknown"
        return mapOf(
            "distro" to distro,
            "desktop" to env("XDG_CURRENT_DESKTOP", "DESKTOP_SESSION"),
            "session_type" to env("XDG_SESSION_TYPE"),
        )
    }
}
