package app.ui

import ai.garvozo.data.KeyVaultUnavailableException
import java.io.File
import java.nio.file.Files
import java.nio.file.StandardCopyOption
import java.nio.file.attribute.PosixFilePermission
import java.nio.file.attribute.PosixFilePermissions

/**
 * Stores the vault master key in a file inside [directory]. The key file is created
 * with `0600` (owner-only) permissions. No OS keychain, no prompt.
 *
 * **Call from a background thread.**
 */
class LocalFileKeyStore(
    private val directory: File = AppDirs.getConfigDir(),
) : TextChannel {
    /** The key file inside [directory]. */
    private val keyFile: File get() = File(directory, ".local_master_key")

    /** Stores the key — file mode `0600`, rename into place. */
    override fun send(value: String) {
        // Any failure here, including the rename, surfaces as KeyVaultUnavailableException, so
        // callers handle one exception type.
        try {
            directory.mkdirs()
            // The pid suffix keeps two processes from writing the same temp file; a crash can
            // leave it behind.
            val tmp = File(directory, ".local_master_key.tmp-${ProcessHandle.current().pid()}")
            // The file is created owner-only and narrowed before the key is written, so the key is
            // never readable by others. A failure here is swallowed, as on file systems without
            // POSIX permissions.
            runCatching { Files.createFile(tmp.toPath(), PosixFilePermissions.asFileAttribute(PosixFilePermissions.fromString("rw-------"))) }
            restrictToOwner(tmp)
            tmp.writeText(value)
            // ATOMIC_MOVE means readers see either the old key or the new one, never a partial
            // write.
            Files.move(tmp.toPath(), keyFile.toPath(), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE)
        } catch (e: Exception) {
            throw KeyVaultUnavailableException("cannot write the local key file", e)
        }
    }

    /** The stored key, or null when absent; throws when the file is empty or unreadable. */
    override fun poll(): String? {
        if (!keyFile.exists()) return null
        return try {
            val key = keyFile.readText().trim()
            // Whitespace alone counts as empty; this is rethrown below rather than wrapped a
            // second time.
            if (key.isEmpty()) throw KeyVaultUnavailableException("the local key file is empty")
            key
        } catch (e: KeyVaultUnavailableException) {
            throw e
        } catch (e: Exception) {
            throw KeyVaultUnavailableException("cannot read the local key file", e)
        }
    }

    /** Deletes the key file, ignoring failures. */
    fun deleteKey() {
        runCatching { keyFile.delete() }
    }

    fun hasKey(): Boolean = keyFile.exists()

    /** The key, reported unavailable (`null`) instead of throwing. */
    fun readKeySafely(): String? = runCatching { poll() }.getOrNull()

    private fun restrictToOwner(file: File) {
        runCatching {
            Files.setPosixFilePermissions(
                file.toPath(),
                setOf(PosixFilePermission.OWNER_READ, PosixFilePermission.OWNER_WRITE),
            )
        }
    }

    companion object
}
