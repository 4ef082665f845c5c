/*
 * Platforms OsDetector reports; UNKNOWN covers any os.name matching no other entry.
 */
package app.ui

enum class OperatingSystem2 {
    MACOS,
    WINDOWS,
    LINUX,
    UNKNOWN
}
