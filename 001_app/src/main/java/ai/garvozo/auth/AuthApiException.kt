package ai.garvozo.auth

/**
 * Typed failures of the auth endpoints (AuthClient): one subclass per status class it tells
 * apart, and [Network] for transport faults.
 */
sealed class AuthApiException(message: String, cause: Throwable? = null) : Exception(message, cause) {
    /**
     * Only Network keeps the underlying transport exception as its cause; the others carry just a
     * fixed message.
     */
    class Network(cause: Throwable) : AuthApiException("network error", cause)
    class RateLimited : AuthApiException("rate limited")
    class ServerError : AuthApiException("server error")
    class OtpRejected : AuthApiException("otp rejected")
    class InvalidGrant : AuthApiException("invalid grant")
    /**
     * Unknown takes its own message, for failures that none of the other subclasses match.
     */
    class Unknown(message: String) : AuthApiException(message)
}
