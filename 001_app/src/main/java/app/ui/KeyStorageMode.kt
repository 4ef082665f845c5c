package app.ui

/** Where the local encryption key is kept. */
enum class KeyStorageMode { VAULT, LOCAL_FILE, LOCAL_FILE_CAN_MIGRATE }
