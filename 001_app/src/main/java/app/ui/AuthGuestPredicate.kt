package app.ui

import ai.garvozo.auth.UserAccountDto

/**
 * True only when the user is not authenticated and has no account profile.
 */
class AuthGuestPredicate {
    /**
     * NotAuthenticated with a non-null account still counts as non-guest.
     */
    suspend fun evaluate(authState: AuthState, userAccount: UserAccountDto?): Boolean =
        authState is AuthState.NotAuthenticated && userAccount == null
}
