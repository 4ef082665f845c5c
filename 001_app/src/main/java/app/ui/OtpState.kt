/*
 * Immutable one-time-code step state; the all-default OtpState() means no code requested, sending
 * or verifying.
 */
package app.ui

import org.jetbrains.compose.resources.StringResource

data class OtpState(
    val isWaiting: Boolean = false,
    val email: String = "",
    val code: String = "",
    val isSending: Boolean = false,
    val isVerifying: Boolean = false,
    val resendCountdown: Int = 0,
    val errorRes: StringResource? = null,
)
