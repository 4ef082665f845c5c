package app.ui

import java.io.File

/** Windows keeps the DLL search path in PATH (spelled `Path` in some environments). */
object WindowsPathEnv {
    fun addDirectoryToPath(env: MutableMap<String, String>, dir: File) {
        // The key is matched case-insensitively, so an existing `Path` is reused instead of adding
        // a second PATH entry.
        val key = env.keys.firstOrNull { it.equals("PATH", ignoreCase = true) } ?: "PATH"
        val existing = env[key]
        // The new directory goes first so that it is searched before the existing entries, and an
        // empty PATH gets no stray ';'.
        env[key] = if (existing.isNullOrEmpty()) dir.absolutePath else "${dir.absolutePath};$existing"
    }
}
