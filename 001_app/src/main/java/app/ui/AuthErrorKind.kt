package app.ui

/** What [AuthErrorClassifier.classify] makes of an auth failure. */
enum class AuthErrorKind { Network, RateLimit, OtpRejected, OAuthTimeout, Unknown }
