/*
 * Deletes app data under directories from AppDirs. Each clear method stands alone, in any order; a
 * missing target counts as cleared, and a failed delete shows up only as a false return.
 */
package app.ui

import java.io.File

/**
 * Stateless helpers for clearing application data.
 * Each method returns true when everything it targeted was deleted.
 * No logging here.
 */
object StorageCleaner {

    fun clearLocalEngine(): Boolean {
        val binDir = AppDirs.getBinDir()
        if (!binDir.exists()) return true
        // Only regular files whose name contains loomfyd, ignoring case, are targeted; a null
        // listing counts as success.
        val targets = binDir.listFiles { file ->
            file.isFile && file.name.contains("loomfyd", ignoreCase = true)
        } ?: return true

        var allDeleted = true
        // Keeps deleting after a failure, so one stuck file doesn't spare the rest.
        for (file in targets) {
            val ok = file.delete()
            if (!ok) allDeleted = false
        }
        return allDeleted
    }

    fun clearModelFiles(): Boolean {
        val modelsDir = AppDirs.getModelsDir()
        if (!modelsDir.exists()) return true
        val success = modelsDir.deleteRecursively()
        // Recreates the empty directory; its mkdirs result doesn't affect the return value.
        modelsDir.mkdirs()
        return success
    }

    fun clearSettingsFiles(): Boolean {
        val configDir = AppDirs.getConfigDir()
        var allDeleted = true

        val prefs = File(configDir, "settings.preferences_pb")
        if (prefs.exists() && !prefs.delete()) allDeleted = false

        // Matches extra files such as settings.preferences_pb.bak, excluding the main file handled
        // above; a null listing means none.
        val backups = configDir.listFiles { file ->
            file.isFile &&
                file.name.startsWith("settings.preferences_pb") &&
                file.name != "settings.preferences_pb"
        } ?: emptyArray()

        for (file in backups) {
            if (!file.delete()) allDeleted = false
        }

        return allDeleted
    }

    fun clearAccountCache(): Boolean {
        val configDir = AppDirs.getConfigDir()
        var allDeleted = true

        val cache = File(configDir, "account_cache.json")
        if (cache.exists() && !cache.delete()) allDeleted = false

        val tmp = File(configDir, "account_cache.json.tmp")
        if (tmp.exists() && !tmp.delete()) allDeleted = false

        return allDeleted
    }
}
