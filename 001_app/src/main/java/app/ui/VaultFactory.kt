package app.ui

import com.github.javakeyring.BackendNotSupportedException
import java.io.File

object VaultFactory {
    /** Process-wide cached result of the keyring-reachability probe, reset via [clearCache]. */
    @Volatile
    private var cachedKeyringReachable: Boolean? = null

    /**
     * Off Linux the backend counts as usable without probing. On Linux only a
     * [BackendNotSupportedException] from [probe] marks it unusable; any other throw still
     * counts as usable.
     */
    fun isBackendUsable(
        osName: String,
        probe: () -> Unit,
    ): Boolean {
        // Substring match on the lowercased name. Any name without it skips the probe.
        if (!osName.lowercase().contains("nux")) return true

        return try {
            probe()
            true
        } catch (e: BackendNotSupportedException) {
            false
        } catch (e: Throwable) {
            true
        }
    }

    /** Picks the TextChannel for the default configuration directory. */
    fun openDefaultVault(): TextChannel = openVault()

    /**
     * Uses the OS keyring vault unless [shouldUseLocalFileStore], given the cached keyring
     * reachability and whether the vault was initialized, picks the local file store.
     */
    fun openVault(customDirectory: File = AppDirs.getConfigDir()): TextChannel {
        val vault = OsKeyVault(customDirectory)
        // Only "unreachable and never initialized" picks the file store. An initialized keyring
        // stays selected while unreachable, so its reads fail closed.
        return if (shouldUseLocalFileStore(vault.isKeyringReachableCached(), vault.isInitialized())) {
            LocalFileKeyStore(customDirectory)
        } else {
            vault
        }
    }

    /**
     * The local file store is used only when the keyring cannot be reached and no key was ever
     * stored in it; a keyring that held the key stays the vault even while unreachable.
     */
    fun shouldUseLocalFileStore(keyringReachable: Boolean, keyringInitialized: Boolean): Boolean =
        !keyringReachable && !keyringInitialized

    /** Keyring reachability, probed once per process. */
    private fun OsKeyVault.isKeyringReachableCached(): Boolean {
        // The check and the store are not atomic. Concurrent first calls may each probe, and the
        // last write wins.
        cachedKeyringReachable?.let { return it }
        val reachable = isKeyringReachable()
        cachedKeyringReachable = reachable
        return reachable
    }

    /** Forgets the cached keyring reachability so the next check probes again. */
    fun clearCache() {
        cachedKeyringReachable = null
    }

    /** True when [openVault] falls back to [LocalFileKeyStore]. */
    fun isFileVault(customDirectory: File = AppDirs.getConfigDir()): Boolean =
        openVault(customDirectory) is LocalFileKeyStore

    /** Cached keyring reachability for the default directory. */
    fun isKeyringAvailable(): Boolean = OsKeyVault().isKeyringReachableCached()

    /** Vault state of whichever store [openVault] picks for [customDirectory]. */
    fun getVaultState(
        customDirectory: File = AppDirs.getConfigDir(),
    ): OsKeyVault.VaultState {
        val vault = openVault(customDirectory)
        return if (vault is LocalFileKeyStore) {
            computeVaultState(vault, File(customDirectory, "garvozo_local.db"))
        } else {
            (vault as OsKeyVault).getVaultState()
        }
    }

    /**
     * The local-file vault's [OsKeyVault.VaultState]: `Lost` iff the stored key is gone while
     * the database file exists.
     */
    fun computeVaultState(
        vault: LocalFileKeyStore,
        dbFile: File,
    ): OsKeyVault.VaultState = when {
        vault.hasKey() -> OsKeyVault.VaultState.Usable
        // A database without a key reads as Lost. With neither a key nor a database the state is
        // Usable.
        dbFile.exists() -> OsKeyVault.VaultState.Lost
        else -> OsKeyVault.VaultState.Usable
    }

    /** Quarantines the OS keyring vault in the default directory. */
    fun quarantineDefault(): Boolean = OsKeyVault().quarantineVault()

    /**
     * Carries a legacy [LocalFileKeyStore] key into the OS keyring, then deletes the file
     * key once the keyring returns the same key.
     */
    fun migrateToKeyring(customDirectory: File = AppDirs.getConfigDir()): Boolean = runCatching {
        // Any throw inside, including from send or poll, becomes false. The file key stays unless
        // deleteKey already ran.
        val fileVault = LocalFileKeyStore(customDirectory)
        // With no file key there is nothing to migrate, so the result is false.
        val key = fileVault.readKeySafely() ?: return@runCatching false

        val keyring = OsKeyVault(customDirectory)
        // Checked before writing, so an unreachable keyring leaves the file key untouched.
        if (!keyring.isKeyringReachable()) return@runCatching false

        keyring.send(key)
        if (keyring.poll() != key) {
            // Round-trip failure: leave the file key in place, never delete it on an
            // unverified write.
            return@runCatching false
        }

        fileVault.deleteKey()
        true
    }.getOrDefault(false)

    /**
     * Where the master key currently lives: [KeyStorageMode.VAULT] when no local-file key
     * exists, otherwise whether the keyring is reachable for migrating it.
     */
    fun getVaultLocation(customDirectory: File = AppDirs.getConfigDir()): KeyStorageMode {
        if (!LocalFileKeyStore(customDirectory).hasKey()) return KeyStorageMode.VAULT

        // A legacy local-file key exists. Can it carry forward into a reachable keyring?
        val keyringReachable = runCatching { OsKeyVault(customDirectory).isKeyringReachableCached() }
            .getOrDefault(false)

        // A probe that throws counts as unreachable, so the result is LOCAL_FILE.
        return if (keyringReachable) KeyStorageMode.LOCAL_FILE_CAN_MIGRATE else KeyStorageMode.LOCAL_FILE
    }
}
