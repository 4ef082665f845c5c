package app.ui

import java.io.File
import java.nio.file.Files
import java.nio.file.attribute.PosixFilePermissions

/**
 * Resolves per-OS config and data roots under a "Garvozo" folder; every getter creates the folder
 * if needed and restricts it to the owner.
 */
object AppDirs {
    fun getConfigDir(): File {
        val osName = System.getProperty("os.name").lowercase()
        val userHome = System.getProperty("user.home")
        val dir = when {
            osName.contains("win") -> {
                // Windows: %APPDATA%\Loomfy
                System.getenv("APPDATA")?.let { File(it, "Garvozo") }
                    ?: File(userHome, "AppData/Roaming/Garvozo")
            }
            osName.contains("mac") -> {
                // macOS: ~/Library/Application Support/Garvozo
                File(userHome, "Library/Application Support/Garvozo")
            }
            else -> {
                // Linux: XDG_CONFIG_HOME/Garvozo or ~/.config/Garvozo
                resolveDir(System.getenv("XDG_CONFIG_HOME"), ".config", userHome)
            }
        }
        if (!dir.exists()) {
            dir.mkdirs()
        }
        // This runs on every call, not only on creation, so an existing folder is narrowed to
        // owner access too.
        restrictPermissions(dir)
        return dir
    }

    /**
     * Resuelve la ruta final de un XDG base dir:
     *  - si XDG_* está seteado, no vacío y es absoluto → `<xdg>/Garvozo`
     *  - en otro caso → `~/<defaultRelative>/Garvozo`
     */
    fun resolveDir(xdgPath: String?, defaultRelative: String, userHome: String): File {
        // A relative XDG value is ignored and the home default is used instead, so a cwd-dependent
        // path is never picked. A blank value is also ignored.
        return if (!xdgPath.isNullOrBlank() && File(xdgPath).isAbsolute) {
            File(xdgPath, "Garvozo")
        } else {
            File(userHome, "$defaultRelative/Garvozo")
        }
    }

    /**
     * Mueve `~/.config/Garvozo` → `$XDG_CONFIG_HOME/Garvozo` y `~/.local/share/Garvozo`
     * → `$XDG_DATA_HOME/Garvozo` si $XDG_CONFIG_HOME / $XDG_DATA_HOME están seteados
     * a paths absolutos. Idempotente: si el destino ya existe (con contenido) o
     * el legacy no existe, no hace nada.
     *
     * Devuelve un [DirMigration]:
     * `moved` = cuántas raíces se movieron exitosamente (0, 1 o 2),
     * `failed` = cuántos intentos de move fallaron.
     *
     * No-op fuera de Linux.
     */
    fun migrateDirs(
        osName: String = System.getProperty("os.name") ?: "",
        userHome: String = System.getProperty("user.home"),
        xdgConfig: String? = System.getenv("XDG_CONFIG_HOME"),
        xdgData: String? = System.getenv("XDG_DATA_HOME")
    ): DirMigration {
        // Only os.name values containing "nux" run the migration. Other Unix-like systems resolve
        // XDG paths in getConfigDir but are never migrated here.
        val isLinux = osName.lowercase().contains("nux")
        if (!isLinux) return DirMigration(moved = 0, failed = 0)

        var moved = 0
        var failed = 0
        listOf(
            xdgConfig to ".config",
            xdgData to ".local/share"
        ).forEach { (xdgEnv, defaultRelative) ->
            val newer = resolveDir(xdgEnv, defaultRelative, userHome)
            val legacy = File(userHome, "$defaultRelative/Garvozo")
            // Si el XDG apunta al mismo path que el default, no hay nada que migrar.
            if (newer.absolutePath == legacy.absolutePath) return@forEach
            if (!legacy.isDirectory) return@forEach
            // Si el destino ya tiene archivos, no mezclamos. Sólo migramos
            // cuando el destino está vacío o no existe.
            if (newer.isDirectory && !newer.list().isNullOrEmpty()) return@forEach
            val result = runCatching {
                // The target is known to be empty or missing here. An empty target is deleted
                // first, because renameTo onto an existing directory can fail.
                newer.takeIf { it.exists() }?.delete()
                newer.parentFile?.mkdirs()
                legacy.renameTo(newer)
            }
            // A thrown exception also counts as failed through getOrDefault(false). Each root
            // counts once, so moved + failed is at most 2.
            if (result.getOrDefault(false)) moved++ else failed++
        }
        return DirMigration(moved = moved, failed = failed)
    }

    data class DirMigration(val moved: Int, val failed: Int) {
        /**
         * A run where every step was skipped or already done reports no changes.
         */
        val hasChanges: Boolean get() = moved > 0 || failed > 0
    }

    fun getDataDir(): File {
        val osName = System.getProperty("os.name").lowercase()
        val userHome = System.getProperty("user.home")
        val dir = when {
            osName.contains("win") -> {
                // Windows: %LOCALAPPDATA%\Loomfy
                System.getenv("LOCALAPPDATA")?.let { File(it, "Garvozo") }
                    ?: File(userHome, "AppData/Local/Garvozo")
            }
            osName.contains("mac") -> {
                // macOS: ~/Library/Application Support/Garvozo (same as config on Mac)
                File(userHome, "Library/Application Support/Garvozo")
            }
            else -> {
                // Linux: XDG_DATA_HOME/Garvozo or ~/.local/share/Garvozo
                resolveDir(System.getenv("XDG_DATA_HOME"), ".local/share", userHome)
            }
        }
        if (!dir.exists()) {
            dir.mkdirs()
        }
        restrictPermissions(dir)
        return dir
    }

    /**
     * Directorio de grabaciones dentro del directorio de datos; si no existe
     * se crea con permisos restringidos.
     */
    fun getRecordingsDir(): File {
        val dir = File(getDataDir(), "recordings")
        if (!dir.exists()) {
            dir.mkdirs()
            // Permissions are applied only when the folder is created here. moveRecordings
            // reapplies them to dst on every migration.
            restrictPermissions(dir)
        }
        return dir
    }

    /**
     * Devuelve solo la ruta por defecto histórica sin crear el directorio:
     * `~/Documents/Garvozo/Recordings/` si existe `~/Documents`, si no
     * `~/Garvozo/Recordings/`.
     */
    fun getDefaultRecordingsDir(): File {
        val userHome = System.getProperty("user.home")
        val documents = File(userHome, "Documents")
        // Only the existence of ~/Documents is checked, so a plain file named Documents still
        // selects it.
        return File(if (documents.exists()) documents else File(userHome), "Garvozo/Recordings")
    }

    fun restrictPermissions(file: File) {
        // Donde `Files.setPosixFilePermissions` falla (sistemas sin POSIX)
        // caemos al fallback `File.setReadable/Writable/Executable`, que
        // restringe el acceso al dueño.
        val owner = if (file.isDirectory) "rwx------" else "rw-------"
        // POSIX permissions are tried first. The fallback runs only if this throws.
        val posixApplied = runCatching {
            val path = file.toPath()
            Files.setPosixFilePermissions(path, PosixFilePermissions.fromString(owner))
        }.isSuccess
        if (posixApplied) return
        runCatching {
            // Read access is cleared for everyone before it is granted to the owner. Granting
            // owner-only alone would leave existing group and other bits in place. The same order
            // applies to write and execute below.
            file.setReadable(false, /*ownerOnly*/ false)
            file.setReadable(true, /*ownerOnly*/ true)
            file.setWritable(false, false)
            file.setWritable(true, true)
            if (file.isDirectory) {
                file.setExecutable(false, false)
                file.setExecutable(true, true)
            }
        }
    }

    data class RecordingsMigration(
        val moved: Int,
        val skipped: Int,
        val failed: Int
    ) {
        /**
         * A skipped file alone does not count as a change, so reruns after a full migration report
         * none.
         */
        val hasChanges: Boolean get() = moved > 0 || failed > 0
    }

    /**
     * Migra las grabaciones del directorio por defecto histórico
     * (`~/Documents/Garvozo/Recordings/`) al directorio de grabaciones
     * dentro del directorio de datos. Si la nueva ruta ya tiene archivos
     * con el mismo nombre, los deja intactos y cuenta el archivo como
     * `skipped`. Volver a correr después de una migración exitosa es no-op.
     */
    fun migrateRecordings(): RecordingsMigration {
        val src = getDefaultRecordingsDir()
        val dst = getRecordingsDir()
        return moveRecordings(src, dst)
    }

    fun moveRecordings(src: File, dst: File): RecordingsMigration {
        // A missing or non-directory source is a no-op, which keeps reruns cheap.
        if (!src.exists() || !src.isDirectory) {
            return RecordingsMigration(0, 0, 0)
        }
        // Si src y dst apuntan al mismo path, no hay nada que migrar.
        if (src.canonicalFile == dst.canonicalFile) {
            return RecordingsMigration(0, 0, 0)
        }
        // Only regular files move. Subdirectories stay in src and keep it from being removed.
        val files = src.listFiles()?.filter { it.isFile } ?: emptyList()
        if (files.isEmpty()) {
            // Sin archivos que mover → solo se limpia el directorio viejo si
            // está vacío.
            removeEmptyDir(src)
            return RecordingsMigration(0, 0, 0)
        }
        if (!dst.exists()) dst.mkdirs()
        // Siempre forzar los permisos del destino, aunque ya exista.
        restrictPermissions(dst)
        var moved = 0
        var skipped = 0
        var failed = 0
        files.forEach { file ->
            val target = File(dst, file.name)
            when {
                // An existing target is never overwritten. The source copy stays in src, so src is
                // not empty and is kept.
                target.exists() -> skipped++
                moveFile(file, target) -> {
                    restrictPermissions(target)
                    moved++
                }
                else -> failed++
            }
        }
        // Si no hubo fallos, quitar el directorio viejo (y el padre `Garvozo`)
        // cuando quedaron vacíos.
        if (failed == 0) removeEmptyDir(src)
        return RecordingsMigration(moved, skipped, failed)
    }

    private fun moveFile(source: File, target: File): Boolean {
        // Intento rápido: rename si src y dst comparten FS.
        if (source.renameTo(target)) return true
        // Fallback: copy + delete, para cuando origen y destino viven en
        // devices distintos.
        val result = runCatching {
            source.inputStream().use { inStream ->
                target.outputStream().use { outStream ->
                    inStream.copyTo(outStream)
                }
            }
            // If the source cannot be deleted, the move still counts as done. The file exists in
            // both places until the JVM exits.
            if (!source.delete()) {
                source.deleteOnExit()
            }
            true
        }
        return if (result.isSuccess) {
            true
        } else {
            // Si la copia falló, borrar el destino parcial para no dejar
            // un archivo truncado.
            target.delete()
            false
        }
    }

    private fun removeEmptyDir(dir: File) {
        runCatching {
            val remaining = dir.listFiles()
            // A null listing, from a missing or unreadable dir, is treated as empty. delete() on a
            // non-empty dir fails anyway.
            if (remaining == null || remaining.isEmpty()) {
                dir.delete()
                // Sólo el padre inmediato `Garvozo/` si también quedó vacío.
                dir.parentFile?.let { parent ->
                    if (parent.name == "Garvozo") {
                        val parentRemaining = parent.listFiles()
                        if (parentRemaining == null || parentRemaining.isEmpty()) {
                            parent.delete()
                        }
                    }
                }
            }
        }
    }

    fun getModelsDir(): File {
        val dir = File(getDataDir(), "models")
        if (!dir.exists()) dir.mkdirs()
        return dir
    }

    fun getBinDir(): File {
        val dir = File(getDataDir(), "bin")
        if (!dir.exists()) dir.mkdirs()
        return dir
    }
}
