package ai.garvozo.data

/** Thrown when the key vault (OS keyring or local key file) cannot be read or written. */
class KeyVaultUnavailableException(
    message: String,
    cause: Throwable? = null,
) : Exception(message, cause)
