/*
 * Runs the sign-in screen: actions arrive through handleAction, which updates one LoginState flow
 * and emits one-shot AuthEffect.LoggedIn values through a channel. Each OAuth attempt runs as one
 * cancellable job tagged with a generation number. Child coroutines copy callback codes from
 * sessionStore into state and count waiting seconds up to 60, and results from an outdated
 * generation are dropped. The email path sends an OTP, starts a 60-second resend countdown, then
 * verifies a six-digit code. Failures become string resources through AuthErrorClassifier and are
 * reported to Telemetry, with OAuth and capped OTP-send failures also going to CrashReporter.
 */
package app.ui

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.update
import garvozo.composeapp.generated.resources.Res
import garvozo.composeapp.generated.resources.auth_error_generic
import garvozo.composeapp.generated.resources.auth_error_invalid_email
import garvozo.composeapp.generated.resources.auth_error_network
import garvozo.composeapp.generated.resources.auth_error_otp_invalid
import garvozo.composeapp.generated.resources.auth_error_otp_too_short
import garvozo.composeapp.generated.resources.auth_error_rate_limit
import garvozo.composeapp.generated.resources.auth_error_timeout
import org.jetbrains.compose.resources.StringResource

/**
 * Login / registration logic: OAuth sign-in and the email OTP flow.
 */
class AuthViewModel(
    private val authService: AuthService,
    private val scope: CoroutineScope? = null,
    private val sessionStore: AuthCallbackState = AuthCallbackState.instance,
    private val emailOtpSender: suspend (String) -> Unit = { BrowserOpener.openUrl(it) },
) : ViewModel() {
    // Every change goes through update on this flow, so each write copies the latest LoginState
    // instead of overwriting fields set by another coroutine.
    private val mutableState = MutableStateFlow(LoginState())
    val state: StateFlow<LoginState> = mutableState.asStateFlow()

    // With capacity 1 and DROP_OLDEST, trySend never fails for lack of room; if nobody is
    // collecting, only the newest effect waits. receiveAsFlow hands each effect to one collector
    // only.
    private val effectChannel = Channel<AuthEffect>(1, BufferOverflow.DROP_OLDEST)
    val effects: Flow<AuthEffect> = effectChannel.receiveAsFlow()

    // Owned by startCountdown; ResetOtp and a successful verify cancel it.
    private var countdownJob: Job? = null
    // The running OAuth attempt; a new attempt or CancelOAuth cancels it.
    private var oauthJob: Job? = null
    // Generation counter for OAuth attempts. Each start and each cancel bumps it, so coroutines
    // holding an older value stop writing state.
    private var attemptId = 0

    // Counts OTP send failures forwarded to the crash reporter; the
    // user-facing error and the telemetry event are not capped.
    private var otpFailures = 0

    // Single entry point for the UI. Each branch either updates state synchronously or launches
    // work on getScope().
    fun handleAction(action: AuthAction) {
        when (action) {
            is AuthAction.EmailChanged -> mutableState.update { it.copy(email = action.value, errorRes = null) }
            AuthAction.GoogleSignIn -> {
                Telemetry.dispatchEvent("auth_login_attempt_google")
                runOAuthLogin("google") { authService.signInWithGoogle() }
            }

            AuthAction.AppleSignIn -> {
                Telemetry.dispatchEvent("auth_login_attempt_apple")
                runOAuthLogin("apple") { authService.signInWithApple() }
            }

            AuthAction.MicrosoftSignIn -> {
                Telemetry.dispatchEvent("auth_login_attempt_google", mapOf("method" to "microsoft"))
                runOAuthLogin("microsoft") { authService.signInWithMicrosoft() }
            }

            AuthAction.ContinueOAuth -> {
                val url = mutableState.value.oauthUrl
                // Opens the pending oauthUrl only when one has arrived; runCatching swallows any
                // failure from the opener, so state is left unchanged.
                if (url != null) getScope().launch { runCatching { emailOtpSender(url) } }
            }

            AuthAction.CancelOAuth -> {
                // Bumping the generation before cancelling matters: the cancelled flow() throws
                // CancellationException into the catch block, and the mismatch check there returns
                // before any error is reported or shown.
                attemptId += 1
                oauthJob?.cancel()
                oauthJob = null
                mutableState.update {
                    it.copy(
                        isOauthWaiting = false,
                        oauthUrl = null,
                        oauthWaitingSeconds = 0,
                    )
                }
            }

            // A first send reads the typed email; see sendOtp.
            AuthAction.SendOtp -> sendOtp()
            is AuthAction.OtpCodeChanged ->
                mutableState.update {
                    // OTP codes are 6 digits: keep digits only and cap the length
                    // so autofill can't overflow the field.
                    it.copy(
                        otp =
                            it.otp.copy(
                                code = action.value.filter { ch -> ch.isDigit() }.take(6),
                                errorRes = null,
                            ),
                    )
                }

            AuthAction.VerifyOtp -> verifyOtp()
            // A resend targets the email the code was last sent to, not the field's current text.
            AuthAction.ResendOtp -> sendOtp(isResend = true)
            AuthAction.ResetOtp -> {
                countdownJob?.cancel()
                // Replacing OtpState wholesale clears the stored email, code, flags and countdown,
                // so a later ResendOtp falls back to the typed email.
                mutableState.update { it.copy(otp = OtpState()) }
            }
        }
    }

    // Uses the injected scope when one was given, else viewModelScope.
    private fun getScope(): CoroutineScope = scope ?: viewModelScope

    // Shared OAuth driver. It cancels any earlier attempt, shows the waiting UI, runs the provider
    // call and then checks for a real session. It reports success, timeout or failure only while
    // its generation is still current.
    private fun runOAuthLogin(
        method: String,
        flow: suspend () -> Unit,
    ) {
        oauthJob?.cancel()
        attemptId += 1
        // Captured once, so every coroutine of this attempt compares against the same value, even
        // after later attempts bump attemptId.
        val currentAttemptId = attemptId
        oauthJob =
            getScope().launch {
                mutableState.update {
                    it.copy(
                        isOauthWaiting = true,
                        oauthUrl = null,
                        oauthWaitingSeconds = 0,
                        errorRes = null,
                    )
                }
                // Child of the attempt job. It mirrors each code from sessionStore into oauthUrl
                // while this attempt is current, which enables ContinueOAuth.
                val codeJob =
                    launch {
                        sessionStore.code.collect { code ->
                            if (currentAttemptId == attemptId) mutableState.update { it.copy(oauthUrl = code) }
                        }
                    }
                // Ticks once per second for at most 60 ticks, so oauthWaitingSeconds reads 3 after
                // about three seconds and stops at 60 even if flow() is still running.
                val timerJob =
                    launch {
                        var seconds = 0
                        while (seconds < 60) {
                            delay(1000)
                            seconds += 1
                            // Checked after the delay, so a cancelled or superseded attempt never
                            // writes a tick.
                            if (currentAttemptId != attemptId) return@launch
                            mutableState.update { it.copy(oauthWaitingSeconds = seconds) }
                        }
                    }
                try {
                    // Suspends until the provider call returns or throws. Cancelling oauthJob
                    // makes it throw.
                    flow()
                    // A generation mismatch means the user cancelled/retried meanwhile;
                    // the stale result is dropped.
                    if (currentAttemptId != attemptId) return@launch
                    // Verify a real session before declaring success.
                    if (authService.currentSession() == null) {
                        // No session was established: report a timeout failure
                        // instead of a misleading success.
                        Telemetry.dispatchEvent(
                            "auth_login_failed",
                            mapOf(
                                "method" to method,
                                "error_class" to "OAuthCallbackTimeout",
                                "error_detail" to
                                    "signInWith returned without a session " +
                                    "(callback server expired before the browser redirect)",
                            ),
                        )
                        // Clears the waiting UI and shows the timeout message. No LoggedIn effect
                        // is sent.
                        mutableState.update {
                            it.copy(
                                isOauthWaiting = false,
                                oauthUrl = null,
                                errorRes = Res.string.auth_error_timeout,
                            )
                        }
                        return@launch
                    }
                    mutableState.update { it.copy(isOauthWaiting = false, oauthUrl = null) }
                    Telemetry.dispatchEvent("auth_login_succeeded", mapOf("method" to method))
                    // Cannot fail to enqueue, given the channel's drop-oldest policy.
                    effectChannel.trySend(AuthEffect.LoggedIn)
                } catch (error: Exception) {
                    // A stale or cancelled attempt, including the CancellationException from
                    // CancelOAuth, exits here silently.
                    if (currentAttemptId != attemptId) return@launch
                    // An OAuth timeout means the user took too long: record it as
                    // abandoned and show the timeout message, without a crash report.
                    if (AuthErrorClassifier.classify(error) == AuthErrorKind.OAuthTimeout) {
                        // A timeout is recorded as abandoned and skips the crash report below.
                        Telemetry.dispatchEvent("auth_login_abandoned", mapOf("method" to method))
                        mutableState.update {
                            it.copy(isOauthWaiting = false, oauthUrl = null, errorRes = errorMessage(error))
                        }
                        return@launch
                    }
                    // Forward OAuth failures through telemetry and the crash reporter.
                    val proxy = ProxySettings.resolveProxy(ApiConfig.baseUrl())
                    val pac = ProxySettings.readWindowsProxyConfig()
                    // job_active records whether this attempt's coroutine was still active when
                    // the error was caught.
                    Telemetry.dispatchEvent(
                        "auth_login_failed",
                        mapOf(
                            "method" to method,
                            "error_class" to (error::class.simpleName ?: "Unknown"),
                            // Walk the cause chain so the real cause is visible too.
                            "error_detail" to describeError(error),
                            "job_active" to isActive,
                            // Which loopback phase failed; null outside the loopback code.
                            "oauth_phase" to LoopbackAuth.phaseOfFailure(error)?.label,
                            // Desktop networking context.
                            "system_proxy" to proxy,
                            "auto_config_pac" to pac,
                        ),
                    )
                    CrashReporter.captureException(
                        error,
                        mapOf(
                            "auth_method" to method,
                            "oauth_phase" to (LoopbackAuth.phaseOfFailure(error)?.label ?: "none"),
                            "system_proxy" to proxy,
                            "auto_config_pac" to pac,
                        ),
                    )
                    mutableState.update {
                        it.copy(isOauthWaiting = false, oauthUrl = null, errorRes = errorMessage(error))
                    }
                } finally {
                    // A coroutine does not complete until its children do, so without these
                    // cancels the collector and timer would keep the attempt job alive.
                    codeJob.cancel()
                    timerJob.cancel()
                }
            }
    }

    // Validates the target email, skips while a send is in flight, then sends. A success opens the
    // code-entry state with a 60-second resend countdown. A failure is reported and shown either
    // in the OTP panel or at the top level.
    private fun sendOtp(isResend: Boolean = false) {
        val emailValue = if (isResend) mutableState.value.otp.email else mutableState.value.email
        val targetEmail = emailValue.ifBlank { mutableState.value.email }.trim()
        if (!isValidEmail(targetEmail)) {
            // The invalid-email message goes in the top-level errorRes, not the OTP panel.
            mutableState.update { it.copy(errorRes = Res.string.auth_error_invalid_email) }
            return
        }
        if (mutableState.value.otp.isSending) return
        Telemetry.dispatchEvent("auth_login_attempt_email", mapOf("flow" to if (isResend) "otp_resend" else "otp_send"))
        getScope().launch {
            // Clears both error slots and marks the send as in flight; the isSending guard above
            // depends on this flag.
            mutableState.update { it.copy(errorRes = null, otp = it.otp.copy(isSending = true, errorRes = null)) }
            try {
                authService.sendEmailOtp(targetEmail)
                // A resend keeps any code already typed; a first send clears it. resendCountdown
                // is reset to 60 before the ticker starts.
                mutableState.update {
                    it.copy(
                        otp =
                            it.otp.copy(
                                isWaiting = true,
                                email = targetEmail,
                                code = if (isResend) it.otp.code else "",
                                isSending = false,
                                resendCountdown = 60,
                                errorRes = null,
                            ),
                    )
                }
                // Must run after the update above, because the ticker's loop stops as soon as it
                // reads a countdown of 0.
                startCountdown()
            } catch (error: Exception) {
                // Report OTP-send failures with their network context through
                // telemetry and the crash reporter.
                val proxy = ProxySettings.resolveProxy(ApiConfig.baseUrl())
                val pac = ProxySettings.readWindowsProxyConfig()
                Telemetry.dispatchEvent(
                    "auth_login_failed",
                    mapOf(
                        "flow" to "otp_send",
                        "error_class" to (error::class.simpleName ?: "Unknown"),
                        "error_detail" to describeError(error),
                        "system_proxy" to proxy,
                        "auto_config_pac" to pac,
                    ),
                )
                // Cap the crash-report forwarding, not the telemetry event above.
                if (otpFailures < MAX_OTP_ERROR_REPORTS) {
                    // Counted only when forwarded. On the fourth failure otpFailures is already 3,
                    // so only the telemetry event is sent.
                    otpFailures += 1
                    CrashReporter.captureException(
                        error,
                        mapOf(
                            "auth_method" to "otp",
                            "auth_flow" to "otp_send",
                            "oauth_phase" to (LoopbackAuth.phaseOfFailure(error)?.label ?: "none"),
                            "system_proxy" to proxy,
                            "auto_config_pac" to pac,
                        ),
                    )
                }
                mutableState.update {
                    // A send that fails while the code-entry step is showing puts the error in the
                    // OTP panel. Otherwise the error goes to the top-level field beside the email
                    // input.
                    if (it.otp.isWaiting) {
                        it.copy(
                            otp =
                                it.otp.copy(
                                    isSending = false,
                                    errorRes = errorMessage(error),
                                ),
                        )
                    } else {
                        it.copy(
                            errorRes = errorMessage(error),
                            otp = it.otp.copy(isSending = false),
                        )
                    }
                }
            }
        }
    }

    // Needs exactly six digits and no verify already running. It sends the captured email and
    // code, and on success stops the countdown and emits LoggedIn. On failure it shows an
    // OTP-specific message.
    private fun verifyOtp() {
        val otp = mutableState.value.otp
        if (otp.isVerifying) return
        // Since OtpCodeChanged keeps digits only and caps input at 6, "12345" is the only kind of
        // input that reaches this error.
        if (otp.code.length != 6) {
            mutableState.update { it.copy(otp = it.otp.copy(errorRes = Res.string.auth_error_otp_too_short)) }
            return
        }
        // The typed email is trimmed only on this fallback path; the stored otp.email was already
        // trimmed when it was sent.
        val targetEmail = otp.email.ifBlank { mutableState.value.email.trim() }
        // Captured before launching, so edits made while verifying don't change what is submitted.
        val code = otp.code
        getScope().launch {
            mutableState.update { it.copy(otp = it.otp.copy(isVerifying = true, errorRes = null)) }
            try {
                authService.verifyEmailOtp(targetEmail, code)
                // otp_send already fired at send; don't re-fire the attempt event here.
                Telemetry.dispatchEvent("auth_login_succeeded", mapOf("method" to "otp"))
                // Stops the resend ticker, since the flow is over.
                countdownJob?.cancel()
                mutableState.update { it.copy(otp = it.otp.copy(isVerifying = false)) }
                effectChannel.trySend(AuthEffect.LoggedIn)
            } catch (error: Exception) {
                // Verification failures are reported through telemetry only.
                Telemetry.dispatchEvent(
                    "auth_login_failed",
                    mapOf("method" to "otp", "error_class" to (error::class.simpleName ?: "Unknown")),
                )
                // Clears isVerifying so the user can retry, and shows the OTP-specific mapping of
                // the error.
                mutableState.update {
                    it.copy(otp = it.otp.copy(isVerifying = false, errorRes = errorMessageForOtp(error)))
                }
            }
        }
    }

    // Only one ticker runs at a time, because the previous one is cancelled first. Each pass
    // re-reads resendCountdown from state, so starting from 60 it reaches 0 after about sixty
    // one-second ticks.
    private fun startCountdown() {
        countdownJob?.cancel()
        countdownJob =
            getScope().launch {
                while (isActive && mutableState.value.otp.resendCountdown > 0) {
                    delay(1000)
                    mutableState.update {
                        // coerceAtLeast keeps the value at 0 or above.
                        it.copy(otp = it.otp.copy(resendCountdown = (it.otp.resendCountdown - 1).coerceAtLeast(0)))
                    }
                }
            }
    }

    // Loose sanity check only: a local part before the first '@' and a dotted
    // domain after it that neither starts nor ends with a dot.
    private fun isValidEmail(email: String): Boolean {
        val at = email.indexOf('@')
        // Rejects an '@' at the start or end: "@x.com" and "a@" both fail.
        if (at <= 0 || at == email.lastIndex) return false
        val domain = email.substring(at + 1)
        return domain.contains('.') && !domain.startsWith('.') && !domain.endsWith('.')
    }

    // Used for OAuth and OTP-send errors. OtpRejected and Unknown both fall to the generic message
    // here.
    private fun errorMessage(error: Exception): StringResource =
        when (AuthErrorClassifier.classify(error)) {
            AuthErrorKind.Network -> Res.string.auth_error_network
            AuthErrorKind.RateLimit -> Res.string.auth_error_rate_limit
            AuthErrorKind.OAuthTimeout -> Res.string.auth_error_timeout
            else -> Res.string.auth_error_generic
        }

    // Has no else branch, so the compiler requires every AuthErrorKind to be listed. Here
    // OAuthTimeout shows the generic message and OtpRejected shows the invalid-code message.
    private fun errorMessageForOtp(error: Exception): StringResource =
        when (AuthErrorClassifier.classify(error)) {
            AuthErrorKind.Network -> Res.string.auth_error_network
            AuthErrorKind.RateLimit -> Res.string.auth_error_rate_limit
            AuthErrorKind.OAuthTimeout -> Res.string.auth_error_generic
            AuthErrorKind.OtpRejected -> Res.string.auth_error_otp_invalid
            AuthErrorKind.Unknown -> Res.string.auth_error_generic
        }

    /**
     * Renders the whole cause chain ("SimpleName: message <- CauseName: …"),
     * with URLs redacted from the messages and the result capped at 600 characters.
     */
    private fun describeError(error: Throwable): String =
        generateSequence(error) { it.cause.takeIf { cause -> cause !== it } }
            .joinToString(" <- ") { "${it::class.simpleName}: ${AuthErrorClassifier.redactUrl(it.message.orEmpty())}" }
            .take(600)

    companion object {
        /** How many OTP send failures this instance forwards to the crash reporter. */
        private const val MAX_OTP_ERROR_REPORTS = 3
    }
}
