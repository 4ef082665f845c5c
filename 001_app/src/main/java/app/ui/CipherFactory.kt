package app.ui

object CipherFactory {

    /**
     * The default lazy is synchronized, so concurrent first calls create one instance. If creation
     * throws, the next call retries.
     */
    private val player: Lazy<EncryptedKeyVault> = lazy {
        createPlayer()
    }

    /**
     * Returns the shared instance, created on first use.
     */
    fun create(): EncryptedKeyVault {
        return player.value
    }

    private fun createPlayer(): EncryptedKeyVault {
        return EncryptedKeyVault(VaultFactory.openDefaultVault())
    }
}
