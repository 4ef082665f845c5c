package ai.garvozo.auth

import app.ui.AuthStep

/**
 * Thrown when the OAuth loopback sign-in fails. [phase] tells which step
 * failed; `cause` is the underlying error.
 */
class OAuthLoopbackException(
    val phase: AuthStep,
    cause: Throwable,
) : Exception("OAuth loopback failed at phase=${phase.label}: ${cause.message}", cause)
