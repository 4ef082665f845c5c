/*
 * Stores a single signed-in session in an encrypted file and reads it back. saveSession copies an
 * AuthSession into private serializable mirror classes and wraps it in a versioned envelope. It
 * then encodes that envelope as JSON, has the vault encrypt the text and writes the resulting
 * bytes. loadSession runs the same path in reverse. Vault calls run inside runBlocking, so both
 * methods block the calling thread. sessionFile is the only state the three public methods share.
 */
package ai.garvozo.auth

import ai.garvozo.data.KeyVaultUnavailableException
import app.ui.AppDirs
import app.ui.AuthSession
import app.ui.CipherFactory
import app.ui.EncryptedKeyVault
import app.ui.UserProfile
import java.io.File
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.Serializable
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

class OwnSessionManager(
    private val vault: EncryptedKeyVault = CipherFactory.create(),
    private val sessionFile: File = File(AppDirs.getConfigDir(), "garvozo_session.v1.enc"),
) {
    @Serializable
    private data class PersistedSession(
        val accessToken: String,
        val refreshToken: String,
        val expiresAtEpochSeconds: Long,
        val user: PersistedUser,
    )

    /**
     * When a field is absent from stored JSON, the optional fields decode as null and aud decodes
     * as "authenticated".
     */
    @Serializable
    private data class PersistedUser(
        val id: String,
        val email: String? = null,
        val createdAt: String? = null,
        val provider: String? = null,
        val displayName: String? = null,
        val avatarUrl: String? = null,
        val aud: String = "authenticated",
    )

    /**
     * saveSession always writes 1 here; loadSession decodes the envelope without checking this
     * value.
     */
    @Serializable
    private data class SessionEnvelope(
        val schemaVersion: Int,
        val session: PersistedSession,
    )

    private val json =
        Json {
            /**
             * Stored JSON that carries extra keys still decodes instead of throwing.
             */
            ignoreUnknownKeys = true
        }

    /**
     * Any exception from mapping, encoding, encryption or writing is caught, logged and turned
     * into a false result.
     */
    fun saveSession(session: AuthSession): Boolean {
        return try {
            val envelope =
                SessionEnvelope(
                    schemaVersion = 1,
                    session = session.toPersistedSession(),
                )
            val encoded = json.encodeToString(envelope)
            val bytes = runBlocking { vault.encryptText(encoded) }
            // writeBytes opens a file output stream, which fails if the config directory does not
            // exist yet.
            sessionFile.parentFile?.let { if (!it.exists()) it.mkdirs() }
            sessionFile.writeBytes(bytes)
            true
        } catch (e: Exception) {
            println("[Auth] Failed to encrypt and save session: ${e.message}")
            false
        }
    }

    fun loadSession(): AuthSession? {
        // A missing or zero-length file counts as no session and never reaches the vault.
        if (!sessionFile.exists()) return null
        val bytes = sessionFile.readBytes()
        if (bytes.isEmpty()) return null

        return try {
            val decrypted = runBlocking { vault.decryptToString(bytes) }
            json.decodeFromString<SessionEnvelope>(decrypted).session.toAuthSession()
        } catch (e: KeyVaultUnavailableException) {
            println("[Auth] OS key vault unavailable; keeping the encrypted session for next launch. ${e.message}")
            null
        } catch (e: Exception) {
            println("[Auth] Failed to load/decrypt session (user will be logged out): ${e.message}")
            null
        }
    }

    /**
     * Once the file is gone, loadSession returns null at its existence check.
     */
    fun clearSession() {
        if (sessionFile.exists()) {
            sessionFile.delete()
        }
    }

    /**
     * expiresAt is stored under the name expiresAtEpochSeconds; the reverse mapping below reads it
     * back into expiresAt.
     */
    private fun AuthSession.toPersistedSession(): PersistedSession =
        PersistedSession(
            accessToken = accessToken,
            refreshToken = refreshToken,
            expiresAtEpochSeconds = expiresAt,
            user = user.toPersistedUser(),
        )

    private fun PersistedSession.toAuthSession(): AuthSession =
        AuthSession(
            accessToken = accessToken,
            refreshToken = refreshToken,
            expiresAt = expiresAtEpochSeconds,
            user = user.toUserProfile(),
        )

    private fun UserProfile.toPersistedUser(): PersistedUser =
        PersistedUser(
            id = id,
            email = email,
            createdAt = createdAt,
            provider = provider,
            displayName = displayName,
            avatarUrl = avatarUrl,
            aud = aud,
        )

    private fun PersistedUser.toUserProfile(): UserProfile =
        UserProfile(
            id = id,
            email = email,
            createdAt = createdAt,
            provider = provider,
            displayName = displayName,
            avatarUrl = avatarUrl,
            aud = aud,
        )
}
