package app.ui

/**
 * The label is the lowercase string form, e.g. LOCAL maps to "local".
 */
internal enum class StorageLocation(val label: String) {
    CLOUD("cloud"),
    LOCAL("local")
}
