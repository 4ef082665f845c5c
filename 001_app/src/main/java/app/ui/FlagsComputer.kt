/*
 * Derives two flags from the auth state and the account: guest mode, and permission to send to an
 * account.
 */
package app.ui

import ai.garvozo.auth.UserAccountDto
import kotlin.Pair

internal class FlagsComputer {
    suspend fun computeFlags(
        label: AuthState,
        account: UserAccountDto?,
    ): Pair<Boolean, Boolean> {
        // Guest mode needs both a not-authenticated state and no account. An authenticated state
        // with a null account yields false for both flags.
        val isGuest = label is AuthState.NotAuthenticated && account == null
        val canSendToAccount = account != null &&
                account.accountType != AccountType.GUEST
        return isGuest to canSendToAccount
    }
}
