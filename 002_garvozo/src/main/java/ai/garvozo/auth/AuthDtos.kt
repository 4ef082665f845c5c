package ai.garvozo.auth

import kotlinx.serialization.Serializable

/** Body of POST /auth/otp/request. */
@Serializable
data class OtpRequestDto(
    val email: String,
    val locale: String,
)

/** Reply to POST /auth/otp/request; its content is not read, any JSON object decodes. */
@Serializable
class OtpResponseDto

/** Body of POST /auth/otp/verify. */
@Serializable
data class OtpVerifyRequestDto(
    val email: String,
    val code: String,
)

/**
 * Body of POST /auth/token. Fields a grant does not use stay null and are left out of the JSON.
 */
@Serializable
data class TokenRequestDto(
    val grantType: String,
    val code: String? = null,
    val codeVerifier: String? = null,
    val redirectUri: String? = null,
    val refreshToken: String? = null,
)

/** Tokens from /auth/otp/verify and /auth/token; expiresIn is in seconds. */
@Serializable
data class TokenResponseDto(
    val accessToken: String,
    val refreshToken: String,
    val expiresIn: Long,
    val user: AuthUserDto,
)

/** The signed-in user carried in [TokenResponseDto]; only id is required. */
@Serializable
data class AuthUserDto(
    val id: String,
    val email: String? = null,
    val displayName: String? = null,
    val provider: String? = null,
    val hasVaultKeys: Boolean = false,
    val authMethods: List<String> = emptyList(),
    val tenant: String? = null,
)

/** Body of POST /auth/logout. */
@Serializable
data class LogoutRequestDto(
    val refreshToken: String,
)
