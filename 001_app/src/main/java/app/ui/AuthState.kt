package app.ui

/** Where an authenticated session came from. */
enum class AuthSource { Storage, SignIn, Refresh }

/** Sign-in state of the app. */
sealed class AuthState {
    data object Initializing : AuthState()

    data object NotAuthenticated : AuthState()

    /**
     * source tells a session restored from Storage apart from a fresh SignIn or a Refresh.
     */
    data class Authenticated(val session: AuthSession, val source: AuthSource) : AuthState()

    /** A refresh failed transiently; the cached session is kept. */
    data class RefreshFailure(val cause: AuthError) : AuthState()
}

/** The auth state stream is also read as events. */
typealias AuthEvent = AuthState
