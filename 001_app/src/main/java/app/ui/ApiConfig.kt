package app.ui

/**
 * The one place that reads the server address: system property `garvozo.api.url`, else the
 * environment variable `GARVOZO_API_URL`, else the stand-in server on this machine.
 */
object ApiConfig {
    private const val DEFAULT_BASE_URL = "http://127.0.0.1:8765"

    /** Base URL of the REST API, without a trailing slash. */
    fun baseUrl(): String =
        (setting("garvozo.api.url", "GARVOZO_API_URL") ?: DEFAULT_BASE_URL).trimEnd('/')

    /** WebSocket base: the REST base with http→ws and https→wss. */
    fun wsBase(): String = baseUrl().replaceFirst(Regex("^http", RegexOption.IGNORE_CASE), "ws")
}

/** A non-blank system property, else a non-blank environment variable, else null. */
internal fun setting(property: String, env: String): String? =
    System.getProperty(property)?.takeIf { it.isNotBlank() }
        ?: System.getenv(env)?.takeIf { it.isNotBlank() }
