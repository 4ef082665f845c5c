package ai.garvozo.auth

/** Thrown when the OAuth loopback callback carries an error, a wrong state or no code. */
class OAuthCallbackException(message: String) : Exception(message)
