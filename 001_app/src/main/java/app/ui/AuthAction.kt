package app.ui

/** What the sign-in screen asks of [AuthViewModel]. */
sealed interface AuthAction {
    /**
     * Carries the field's whole new text on each edit, not a change.
     */
    data class EmailChanged(val value: String) : AuthAction

    data object GoogleSignIn : AuthAction

    data object AppleSignIn : AuthAction

    data object MicrosoftSignIn : AuthAction

    /** Reopens the sign-in link in the browser while waiting. */
    data object ContinueOAuth : AuthAction

    data object CancelOAuth : AuthAction

    data object SendOtp : AuthAction

    /**
     * Like EmailChanged, this carries the complete code text each time.
     */
    data class OtpCodeChanged(val value: String) : AuthAction

    data object VerifyOtp : AuthAction

    data object ResendOtp : AuthAction

    /** Leaves the code step for the sign-in form. */
    data object ResetOtp : AuthAction
}

/** One-off outcomes of [AuthViewModel]. */
sealed interface AuthEffect {
    data object LoggedIn : AuthEffect
}
