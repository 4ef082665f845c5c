/*
 * Keeps one secret string under a fixed service and key name in the OS keyring, using
 * LibSecretKeyring on Linux and a java-keyring Keyring elsewhere. A marker file in directory is
 * written after a successful store or a non-null read. Once that marker exists, an absent key is
 * thrown as KeyVaultUnavailableException instead of being returned as null. getVaultState reports
 * the same distinction without throwing. quarantineVault renames the data files aside and deletes
 * the marker, which puts the vault back into its never-initialized state.
 */
package app.ui

import ai.garvozo.data.KeyVaultUnavailableException
import ai.garvozo.data.LibSecretKeyring
import com.github.javakeyring.Keyring
import com.github.javakeyring.PasswordAccessException
import java.io.File

class OsKeyVault(
    private val directory: File = AppDirs.getConfigDir(),
) : TextChannel {
    /**
     * Keyring.create runs only on first access, and the Linux branches below never access it.
     */
    private val keyringHolder: Lazy<Keyring> = lazy { Keyring.create() }

    private val keyring: Keyring get() = keyringHolder.value

    /**
     * A missing os.name becomes "", so the check treats the OS as non-Linux; for example "Linux"
     * lowercases to "linux", which contains "nux".
     */
    private val isLinux: Boolean =
        (System.getProperty("os.name") ?: "").lowercase().contains("nux")

    /** True iff the runtime DBus keyring is reachable. Always `true` off-Linux. */
    fun isKeyringReachable(): Boolean =
        if (isLinux) LibSecretKeyring.isServiceReachable()
        else VaultFactory.isBackendUsable(System.getProperty("os.name") ?: "") { Keyring.create() }

    /**
     * Only whether this file exists matters; its content is never read.
     */
    private val markerFile: File get() = File(directory, ".vault_initialized")

    /** True once this vault has successfully stored or read a key at least once. */
    fun isInitialized(): Boolean = markerFile.exists()

    private val serviceName = "ai.garvozo.app"
    private val keyName = "master_encryption_key"

    override fun send(value: String) {
        try {
            if (isLinux) {
                LibSecretKeyring.store(serviceName, keyName, value)
            } else {
                keyring.setPassword(serviceName, keyName, value)
            }
        } catch (e: KeyVaultUnavailableException) {
            // Rethrown unchanged so the next catch does not wrap it a second time.
            throw e
        } catch (e: Exception) {
            throw KeyVaultUnavailableException("cannot write to the OS key vault", e)
        }
        // Reached only when the store above did not throw.
        markInitialized()
    }

    override fun poll(): String? {
        if (isLinux) {
            val pwd = LibSecretKeyring.lookup(serviceName, keyName)
            if (pwd == null) {
                // Before the marker exists this returns null; after it exists, it throws.
                return failIfKeyLost(markerFile.exists(), IllegalStateException("no key stored"))
            }
            markInitialized()
            return pwd
        }

        val pwd = try {
            keyring.getPassword(serviceName, keyName)
        } catch (e: PasswordAccessException) {
            // On the non-Linux path, an access failure counts as an absent key under the same
            // marker rule, while any other exception means the vault is unavailable.
            return failIfKeyLost(markerFile.exists(), e)
        } catch (e: Exception) {
            throw KeyVaultUnavailableException("cannot read from the OS key vault", e)
        }
        if (pwd != null) markInitialized()
        return pwd
    }

    /** Fail closed when the key the vault encrypted with is gone, but was once needed. */
    fun failIfKeyLost(isInitialized: Boolean, lostCause: Throwable): String? {
        // With the marker present and no key found, this throws; with no marker, it returns null.
        if (isInitialized) {
            throw KeyVaultUnavailableException(
                "OS key vault reports the master key absent, but it was created before — " +
                "treating as unreadable, NOT regenerating",
                lostCause,
            )
        }
        return null
    }

    /**
     * Classifies whether the stored key is still available once this vault has been
     * initialized; any failure while reading it counts as unreadable.
     */
    fun getVaultState(): VaultState {
        // Without a marker the keyring is not queried at all.
        if (!markerFile.exists()) return VaultState.Usable

        return try {
            val pwd = if (isLinux) {
                LibSecretKeyring.lookup(serviceName, keyName)
            } else {
                keyring.getPassword(serviceName, keyName)
            }
            // Lost means the lookup succeeded but found nothing, while a lookup that throws falls
            // through to Unreadable.
            if (pwd == null) VaultState.Lost else VaultState.Usable
        } catch (e: PasswordAccessException) {
            VaultState.Unreadable
        } catch (e: Throwable) {
            VaultState.Unreadable
        }
    }

    /** Renames every managed data file aside with an `.unreadable-` suffix, then clears the marker. */
    fun quarantineVault(): Boolean = runCatching {
        // One timestamp serves every rename in this call, so all the files moved together share
        // one suffix.
        val suffix = System.currentTimeMillis()
        val bases = listOf("garvozo_local.db", "garvozo_session", "settings.preferences_pb")
        // Names that only start with a base also match, and files that already carry the
        // quarantine suffix are skipped; a missing directory gives an empty list.
        val managed = directory.listFiles { file ->
            bases.any { file.name.startsWith(it) } && !file.name.contains(".unreadable-")
        }.orEmpty()

        // all stops at the first failed rename and leaves the remaining files in place; an empty
        // list counts as true.
        val renamed = managed.all { file ->
            file.renameTo(File(directory, "${file.name}.unreadable-$suffix"))
        }

        // The marker is deleted only if every rename succeeded; an absent marker counts as gone.
        val markerGone = renamed && !(markerFile.exists() && !markerFile.delete())
        renamed && markerGone
    }.getOrDefault(false)

    /**
     * Failures while creating the directory or writing the marker are swallowed, and an existing
     * marker is never rewritten.
     */
    private fun markInitialized() {
        runCatching {
            if (!markerFile.exists()) {
                directory.mkdirs()
                markerFile.writeText("1")
            }
        }
    }

    enum class VaultState {
        Usable,
        Lost,
        Unreadable,
    }
}
