/*
 * Classifies an auth failure by walking at most ten levels of its cause chain, and strips query
 * strings from URL-like text. An OAuth loopback timeout while awaiting the callback is checked
 * first and wins outright. Otherwise flags gathered along the chain are ranked: network, then rate
 * limit, then OTP rejection.
 */
package app.ui

import ai.garvozo.auth.AuthApiException
import ai.garvozo.auth.OAuthLoopbackException
import io.ktor.client.network.sockets.ConnectTimeoutException
import java.net.ConnectException
import java.net.NoRouteToHostException
import java.net.PortUnreachableException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import javax.net.ssl.SSLException
import okhttp3.internal.http2.ConnectionShutdownException
import okhttp3.internal.http2.StreamResetException

object AuthErrorClassifier {
    // Maps auth throwables to [AuthErrorKind] and redacts URL query strings.

    private fun unwrapCause(e: Throwable): Throwable? =
        e.cause?.takeIf { it !== e }

    fun classify(e: Throwable): AuthErrorKind {
        // Checked before the loop, so a callback timeout caused by a SocketTimeoutException is
        // reported as OAuthTimeout, not Network.
        if (isOAuthTimeout(e)) return AuthErrorKind.OAuthTimeout
        var networkSeen = false
        var rateLimitedSeen = false
        var otpRejectedSeen = false
        var cursor: Throwable? = e
        var depth = 0
        // The cap of ten bounds long or cyclic chains; unwrapCause only stops a cause pointing at
        // itself.
        while (cursor != null && depth < 10) {
            when (cursor) {
                is AuthApiException.Network -> networkSeen = true
                is AuthApiException.RateLimited -> rateLimitedSeen = true
                is AuthApiException.OtpRejected -> otpRejectedSeen = true
                else -> Unit
            }
            if (isNetworkError(cursor)) networkSeen = true
            cursor = unwrapCause(cursor)
            depth++
        }
        // Order sets priority: a RateLimited exception caused by an UnknownHostException yields
        // Network.
        return when {
            networkSeen -> AuthErrorKind.Network
            rateLimitedSeen -> AuthErrorKind.RateLimit
            otpRejectedSeen -> AuthErrorKind.OtpRejected
            else -> AuthErrorKind.Unknown
        }
    }

    private fun isOAuthTimeout(e: Throwable): Boolean =
        generateSequence(e, ::unwrapCause).take(10).any { cursor ->
            cursor is OAuthLoopbackException &&
                cursor.phase == AuthStep.AWAIT_CALLBACK &&
                cursor.cause is java.net.SocketTimeoutException
        }

    private fun isNetworkError(e: Throwable): Boolean = when (e) {
        is UnknownHostException -> true
        is ConnectException -> true
        is NoRouteToHostException -> true
        is PortUnreachableException -> true
        is SocketTimeoutException -> true
        is SSLException -> true
        is ConnectTimeoutException -> true
        is StreamResetException -> true
        is ConnectionShutdownException -> true
        else -> false
    }

    private val URL_REDACTION_PATTERN = Regex("""([a-zA-Z][a-zA-Z0-9+.\-]*://[^\s?]*)\?\S*""")

    fun redactUrl(s: String): String = URL_REDACTION_PATTERN.replace(s) { m -> "${m.groupValues[1]}?<redacted>" }
}
