package app.ui

import ai.garvozo.auth.UserAccountDto
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.StateFlow
import org.koin.core.scope.Scope

/**
 * Auth session service: email OTP and OAuth sign-in, session handling and account state.
 */
interface AuthService {
    /** Auth state stream; a collector first receives the latest value. */
    val events: Flow<AuthState>

    /** Loaded account of the signed-in user, or null. */
    val user: StateFlow<UserAccountDto?>

    /** Account load status. */
    val status: StateFlow<AuthState2>

    /** Per-user Koin scope, open while a user is signed in. */
    val userScope: StateFlow<Scope?>

    /**
     * These aliases return the same flows as the four properties above, not new ones.
     */
    val state: Flow<AuthState> get() = events

    val account: StateFlow<UserAccountDto?> get() = user

    fun observeEvents(): Flow<AuthState> = events

    fun observeUser(): StateFlow<UserAccountDto?> = user

    fun observeState(): StateFlow<AuthState2> = status

    fun observeScope(): StateFlow<Scope?> = userScope

    /** The current session, or null when signed out. */
    fun currentSession(): AuthSession?

    /** Suspends until the code request completes. */
    suspend fun sendEmailOtp(email: String, createUser: Boolean = true)

    suspend fun verifyEmailOtp(email: String, code: String)

    suspend fun signInWithGoogle()

    suspend fun signInWithApple()

    suspend fun signInWithMicrosoft()

    /** Re-fetches the account profile. */
    suspend fun refreshUser()

    /**
     * Each of these aliases just calls refreshUser, so they share its behaviour and its failures.
     */
    suspend fun requestUserRefresh() = refreshUser()

    suspend fun refreshAccount() = refreshUser()

    suspend fun checkSession() = refreshUser()

    /** There is no invitation endpoint; this checks the session like [checkSession]. */
    suspend fun checkForInvitations() = checkSession()

    suspend fun signOut()

    /** Reloads the account in the background. */
    fun clearSession()

    suspend fun loadProfile(): UserProfile?

    suspend fun fetchAccount(): UserAccountDto?

    /** Returns the token without suspending, while [getAccessToken] may suspend to refresh it. */
    fun getToken(): String?

    suspend fun getAccessToken(): String?
}
