package app.ui

import io.sentry.Breadcrumb
import io.sentry.Hint
import io.sentry.Sentry
import io.sentry.SentryEvent
import io.sentry.SentryLevel
import io.sentry.SentryOptions
import io.sentry.protocol.User
import java.io.File
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking

/**
 * Sentry-backed crash + error reporting for the desktop app.
 *
 * A thin singleton initialized once at app startup that never throws
 * back into callers. Until [init] succeeds every capture method is a
 * no-op.
 *
 * The DSN comes from [BuildInfo.sentryDsn] (system property `garvozo.sentry.dsn` or the
 * `SENTRY_DSN` env var); without one, reporting stays off. The environment is read from `SENTRY_ENVIRONMENT`
 * and falls back to a value derived from the build flag (see
 * [environmentName]).
 */
object CrashReporter {
    @Volatile
    private var initialized: Boolean = false

    fun isInitialized(): Boolean = initialized

    /** No DSN is built in: an unset setting leaves reporting off. */
    private const val BAKED_DSN = ""

    /** Truncation cap for the invalid-DSN diagnostic preview. */
    private const val PREVIEW_LENGTH = 8

    /**
     * Initialize the Sentry SDK. Safe to call multiple times —
     * subsequent calls after a successful init are ignored.
     *
     * DSN resolution order:
     *  1. [BuildInfo.sentryDsn].
     *  2. [BAKED_DSN] (empty).
     *
     * A DSN without an `http://` or `https://` scheme is rejected with a
     * single-line stdout message and reporting stays disabled.
     */
    fun init(settingsStore: SettingsStore) {
        initialize(
            settingsStore = settingsStore,
            envDsn = BuildInfo.sentryDsn,
            defaultDsn = BAKED_DSN,
        )
    }

    /**
     * [init] with the DSN resolution inputs passed in. [configure] runs
     * after the built-in options, inside [Sentry.init].
     */
    fun initialize(
        settingsStore: SettingsStore,
        envDsn: String?,
        defaultDsn: String,
        configure: (SentryOptions) -> Unit = {},
    ) {
        // A second call after a successful init returns here, so options passed to a later call
        // are never applied.
        if (initialized) return
        val resolvedDsn = envDsn.firstNonBlank(default = defaultDsn)
        if (resolvedDsn.isEmpty()) {
            println("[Sentry] no DSN (env var unset/blank and no baked default) — crash reporting disabled")
            return
        }
        if (!resolvedDsn.startsWith("https://") && !resolvedDsn.startsWith("http://")) {
            // Print only a short, scrubbed prefix of the value.
            val preview = resolvedDsn.take(PREVIEW_LENGTH).replace(Regex("[^a-zA-Z0-9:/]"), "·")
            println(
                "[Sentry] SENTRY_DSN has invalid scheme (length=${resolvedDsn.length}, " +
                    "starts with '$preview…'). Expected 'https://...@...sentry.io/...'. " +
                    "Crash reporting disabled.",
            )
            return
        }
        // A blank SENTRY_ENVIRONMENT counts as unset and falls back to the build-flag default.
        val environment = System.getenv("SENTRY_ENVIRONMENT")?.trim().takeUnless { it.isNullOrEmpty() }
            ?: defaultEnvironment()

        // Pre-create the SDK's on-disk cache directory.
        val cacheDir = File(AppDirs.getConfigDir(), "sentry")
        // The mkdirs result is ignored; when the directory can't be created, any failure surfaces
        // from Sentry.init and is caught below.
        cacheDir.mkdirs()

        // Sentry.init can throw on a malformed DSN or cache setup; degrade to
        // a logged no-op so `initialized` stays false and the app still boots.
        runCatching {
            Sentry.init({ options ->
                options.dsn = resolvedDsn
                options.release = "garvozo@${BuildInfo.version}"
                options.environment = environment
                options.dist = SandboxDetector.packageType
                options.isSendDefaultPii = false
                options.cacheDirPath = cacheDir.absolutePath
                options.tracesSampleRate = 0.0
                options.setAttachStacktrace(true)
                // The SDK installs no uncaught-exception handler, so crashes reach Sentry only
                // through explicit capture calls.
                options.setEnableUncaughtExceptionHandler(false)
                // Release Health: track session health (crash-free %).
                options.isEnableAutoSessionTracking = true
                // Every outgoing event passes through filterEvent, which can drop it by returning
                // null.
                options.beforeSend = SentryOptions.BeforeSendCallback { event, hint ->
                    filterEvent(settingsStore, event, hint)
                }
                // Caller-supplied extra configuration, applied last.
                configure(options)
            }, true)
        }.onSuccess {
            // Set only after Sentry.init returns, so capture calls made during init are still
            // no-ops.
            initialized = true
            println("[Sentry] initialized (env=$environment, release=garvozo@${BuildInfo.version})")
        }.onFailure { t ->
            initialized = false
            println(
                "[Sentry] init failed (${t::class.simpleName}: ${t.message}). " +
                    "Crash reporting disabled.",
            )
        }
    }

    fun setUserId(userId: String) {
        if (!initialized) return
        runCatching {
            val user = User().apply { id = userId }
            Sentry.setUser(user)
        }
    }

    fun clearUser() {
        if (!initialized) return
        runCatching {
            Sentry.setUser(null)
            // The plan tag is tied to the signed-in user and is dropped together with it.
            Sentry.removeTag("plan")
        }
    }

    fun setPlan(plan: String?) {
        if (!initialized) return
        runCatching {
            // A null or blank plan clears the tag rather than setting an empty value.
            if (plan.isNullOrBlank()) Sentry.removeTag("plan") else Sentry.setTag("plan", plan)
        }
    }

    fun addBreadcrumb(
        category: String,
        message: String,
        data: Map<String, Any?> = emptyMap(),
        level: SentryLevel = SentryLevel.INFO,
    ) {
        if (!initialized) return
        runCatching {
            val crumb = Breadcrumb().apply {
                this.category = category
                this.message = message
                this.level = level
                // Null values are skipped because breadcrumb data entries are set one key at a
                // time and null entries are left out.
                data.forEach { (k, v) -> if (v != null) setData(k, v) }
            }
            Sentry.addBreadcrumb(crumb)
        }
    }

    fun captureException(throwable: Throwable, extras: Map<String, String> = emptyMap()) {
        if (!initialized) return
        runCatching {
            Sentry.captureException(throwable) { scope ->
                extras.forEach { (k, v) -> scope.setTag(k, v) }
            }
        }
    }

    fun captureMessage(
        message: String,
        level: SentryLevel = SentryLevel.WARNING,
        extras: Map<String, String> = emptyMap(),
    ) {
        if (!initialized) return
        runCatching {
            Sentry.captureMessage(message, level) { scope ->
                extras.forEach { (k, v) -> scope.setTag(k, v) }
            }
        }
    }

    /**
     * Returns this string trimmed, or [default] trimmed when this string
     * is `null` or blank.
     */
    fun String?.firstNonBlank(default: String): String {
        val trimmed = this?.trim().orEmpty()
        return if (trimmed.isEmpty()) default.trim() else trimmed
    }

    // --- internal helpers ------------------------------------------------

    /** Resolve the Sentry environment for the current build from [BuildInfo.isEnabled]. */
    private fun defaultEnvironment(): String =
        environmentName(BuildInfo.isEnabled)

    /**
     * Map the build flag to the Sentry `environment` tag:
     * flag on → "development", flag off → "production".
     */
    fun environmentName(enabled: Boolean): String =
        if (enabled) "development" else "production"

    /**
     * Sends the event only while the telemetry setting is `true`.
     * When the flag can't be read the event is sent.
     */
    private fun filterEvent(
        settingsStore: SettingsStore,
        event: SentryEvent,
        hint: Hint,
    ): SentryEvent? {
        // Any failure reading the flag defaults to sending the event.
        val allowed = runCatching {
            // This blocks the sending thread until the state flow emits its first value; an
            // exception from it counts as allowed.
            runBlocking { settingsStore.telemetryEnabled.first() }
        }.getOrDefault(true)
        return if (allowed) event else null
    }

}
