package app.ui

/** Cause of a transient refresh failure. */
sealed class AuthError(val cause: Throwable) {
    /**
     * The two kinds differ only in type; both keep the failure as their cause.
     */
    class NetworkError(cause: Throwable) : AuthError(cause)

    class ServerError(cause: Throwable) : AuthError(cause)
}
