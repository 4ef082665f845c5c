package app.ui

import ai.garvozo.auth.UserAccountDto

/** Signed-in user as given by the auth server and kept with the session. */
data class UserProfile(
    val id: String,
    val email: String? = null,
    val displayName: String? = null,
    val provider: String? = null,
    val createdAt: String? = null,
    val avatarUrl: String? = null,
    val aud: String = "authenticated",
    val hasVaultKeys: Boolean = false,
    val authMethods: List<String> = emptyList(),
    val tenant: String? = null,
)

/** Tokens of a session; [expiresAt] is in epoch seconds. */
data class AuthSession(
    val accessToken: String,
    val refreshToken: String,
    val expiresAt: Long,
    val user: UserProfile,
)

/**
 * These are aliases only. AuthUser is the session's UserProfile and User is the server's
 * UserAccountDto; the two are different types.
 */
typealias AuthUser = UserProfile

typealias User = UserAccountDto
