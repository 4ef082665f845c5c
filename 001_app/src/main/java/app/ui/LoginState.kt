/*
 * Immutable login screen state with defaults for every field; the one-time-code step nests in otp.
 */
package app.ui

import org.jetbrains.compose.resources.StringResource

data class LoginState(
    val email: String = "",
    val isLoading: Boolean = false,
    val isOauthWaiting: Boolean = false,
    val oauthUrl: String? = null,
    val oauthWaitingSeconds: Int = 0,
    val errorRes: StringResource? = null,
    val otp: OtpState = OtpState(),
)
