package app.ui

/**
 * Version, build flag and service settings of this build. Every value comes from a system property
 * or an environment variable ([setting]); the server URLs come from [ApiConfig]. Analytics and
 * crash-reporting settings are empty when unset, which leaves those services off.
 */
object BuildInfo {
    /** `garvozo.version` / `GARVOZO_VERSION`, else the jar's Implementation-Version, else the pom's. */
    val version: String = setting("garvozo.version", "GARVOZO_VERSION")
        ?: BuildInfo::class.java.`package`?.implementationVersion
        ?: "1.0.0"

    /** Development build (`garvozo.dev` / `GARVOZO_DEV` = true); off means production. */
    val isEnabled: Boolean = setting("garvozo.dev", "GARVOZO_DEV").toBoolean()

    /** WebSocket base of the server. */
    val SOCKET_URL: String get() = ApiConfig.wsBase()

    /** Base of the capture service, which is reached over a WebSocket. */
    val CAPTURE_API_URL: String get() = ApiConfig.wsBase()

    /** PostHog project key (`garvozo.posthog.key` / `GARVOZO_POSTHOG_KEY`). */
    val posthogKey: String = setting("garvozo.posthog.key", "GARVOZO_POSTHOG_KEY") ?: ""

    /** PostHog host (`garvozo.posthog.host` / `GARVOZO_POSTHOG_HOST`). */
    val posthogHost: String = setting("garvozo.posthog.host", "GARVOZO_POSTHOG_HOST") ?: ""

    /** Sentry DSN (`garvozo.sentry.dsn` / `SENTRY_DSN`). */
    val sentryDsn: String = setting("garvozo.sentry.dsn", "SENTRY_DSN") ?: ""
}
