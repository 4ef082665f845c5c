/*
 * Three account-load states; only Error carries data, an ErrorKind.
 */
package app.ui

/** Account load status. */
sealed class AuthState2 {
    data object Idle : AuthState2()

    data object Ready : AuthState2()

    data class Error(val kind: ErrorKind) : AuthState2()
}
