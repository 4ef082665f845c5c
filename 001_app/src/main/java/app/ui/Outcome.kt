package app.ui

/**
 * Generic result of a repository operation.
 */
sealed class Outcome<out T> {
    /**
     * Idle carries no data; callers here ignore it.
     */
    object Idle : Outcome<Nothing>()
    /** Callers waiting for a first result name Idle Loading. */
    typealias Loading = Idle
    data class Success<T>(val data: T) : Outcome<T>()
    data class Error(
        val message: ErrorMessage,
        val kind: ErrorKind = ErrorKind.Server,
    ) : Outcome<Nothing>()
}
