/*
 * Two storage locations, each carrying a lowercase label string.
 */
package app.ui

enum class StorageLocation(val label: String) {
    CLOUD("cloud"),
    LOCAL("local")
}
