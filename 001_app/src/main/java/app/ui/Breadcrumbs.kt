package app.ui

/**
 * Convenience helper used across the desktop app to drop a navigation /
 * user-action breadcrumb into Sentry without forcing every call site to
 * import [CrashReporter] + [SentryLevel].
 *
 * `data` is kept as Sentry breadcrumb metadata; `null` values are skipped.
 */
fun recordBreadcrumb(
    category: String,
    message: String,
    data: Map<String, Any?> = emptyMap(),
) {
    // Always logged at INFO level; this is a no-op until CrashReporter is initialized.
    CrashReporter.addBreadcrumb(category, message, data)
}
