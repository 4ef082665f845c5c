/*
 * Keeps one UserAccountDto on disk as encrypted JSON. save serializes, encrypts, writes a temp
 * file, moves it over the cache file and limits it to the owner; load reads the bytes, decrypts
 * them and decodes the result. Both run the cipher calls inside runBlocking, which blocks the
 * calling thread. Every method catches exceptions and prints them, and load returns null on
 * failure.
 */
package app.ui

import ai.garvozo.auth.UserAccountDto
import java.io.File
import java.nio.file.AtomicMoveNotSupportedException
import java.nio.file.Files
import java.nio.file.StandardCopyOption
import java.nio.file.attribute.PosixFilePermissions
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonBuilder

/**
 * Persistent cache for the user account.
 *
 * Stores the last known [UserAccountDto] encrypted on disk.
 *
 * Implements [AccountStore].
 */
class AccountCache(
    dir: File = AppDirs.getConfigDir(),
    private val cipher: EncryptedKeyVault = CipherFactory.create()
) : AccountStore {
    private val cacheFile = File(dir, "account_cache.json")
    /**
     * ignoreUnknownKeys lets a file with fields the DTO lacks still decode.
     */
    private val json = Json { configureJson(this) }

    override fun load(): UserAccountDto? {
        try {
            if (!cacheFile.exists()) return null
            val bytes = cacheFile.readBytes()
            // An empty file counts as no cache and never reaches the cipher.
            if (bytes.isEmpty()) return null
            val text = runBlocking { cipher.decryptToString(bytes) }
            return json.decodeFromString<UserAccountDto>(text)
        } catch (e: Exception) {
            println("[AccountCache] Failed to load cache: ${e.message}")
            return null
        }
    }

    override fun save(dto: UserAccountDto) {
        try {
            val parent = cacheFile.parentFile
            if (parent != null && !parent.exists()) parent.mkdirs()
            // The temp file sits beside the target, so the move stays on one filesystem, and a
            // failed write leaves the previous cache untouched.
            val tmp = File(cacheFile.parentFile, "${cacheFile.name}.tmp")
            val text = json.encodeToString(dto)
            val bytes = runBlocking { cipher.encryptText(text) }
            tmp.writeBytes(bytes)
            try {
                Files.move(
                    tmp.toPath(), cacheFile.toPath(),
                    StandardCopyOption.REPLACE_EXISTING,
                    StandardCopyOption.ATOMIC_MOVE
                )
            } catch (e: AtomicMoveNotSupportedException) {
                // If an atomic move is unsupported, this falls back to a plain replacing move.
                Files.move(tmp.toPath(), cacheFile.toPath(), StandardCopyOption.REPLACE_EXISTING)
            }
            try {
                // Permissions apply to the final file after the move; non-POSIX filesystems throw
                // here, and that is ignored.
                Files.setPosixFilePermissions(
                    cacheFile.toPath(), PosixFilePermissions.fromString("rw-------")
                )
            } catch (e: UnsupportedOperationException) {
                // non-POSIX
            }
        } catch (e: Exception) {
            println("[AccountCache] Failed to save cache: ${e.message}")
        }
    }

    override fun clear() {
        try {
            // The Boolean result of delete is discarded, so a missing file passes silently.
            cacheFile.delete()
        } catch (e: Exception) {
            println("[AccountCache] Failed to clear cache: ${e.message}")
        }
    }

    private fun configureJson(builder: JsonBuilder) {
        builder.ignoreUnknownKeys = true
        builder.encodeDefaults = true
    }
}
