package ai.garvozo.data

import com.github.javakeyring.Keyring
import com.github.javakeyring.KeyringStorageType
import com.github.javakeyring.PasswordAccessException

/**
 * The Linux Secret Service keyring (the one libsecret talks to), reached through java-keyring's
 * GNOME keyring backend over D-Bus.
 */
object LibSecretKeyring {
    /** True when the Secret Service answers on the session bus. */
    fun isServiceReachable(): Boolean = runCatching { open().close() }.isSuccess

    /** Stores [value] under [service] / [account]; throws when the keyring cannot be reached. */
    fun store(service: String, account: String, value: String) {
        // Each call opens its own keyring connection and closes it through use, so no connection
        // is kept between calls.
        open().use { it.setPassword(service, account, value) }
    }

    /** The value stored under [service] / [account], or null when there is none. */
    fun lookup(service: String, account: String): String? = open().use {
        try {
            // A PasswordAccessException from the lookup reads as null, but a keyring that cannot
            // be opened still throws.
            it.getPassword(service, account)
        } catch (_: PasswordAccessException) {
            null
        }
    }

    /**
     * Any failure to create the backend becomes KeyVaultUnavailableException, so callers handle a
     * single type.
     */
    private fun open(): Keyring = try {
        Keyring.create(KeyringStorageType.GNOME_KEYRING)
    } catch (e: Exception) {
        throw KeyVaultUnavailableException("the Secret Service keyring is not reachable", e)
    }
}
