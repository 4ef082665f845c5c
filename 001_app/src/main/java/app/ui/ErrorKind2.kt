/*
 * Five error kinds; nothing in this enum attaches behaviour to them.
 */
package app.ui

enum class ErrorKind2 {
    QUOTA_EXCEEDED, MAX_CONCURRENT_SESSIONS, SUPPRESS_AUTO_FINALIZED, NON_FATAL, FATAL
}
