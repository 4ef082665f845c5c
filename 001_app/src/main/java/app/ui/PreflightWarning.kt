package app.ui

/**
 * Snapshot of a pre-flight failure: its kind, the missing-libraries
 * summary and the exit status.
 */
data class PreflightWarning(
    val kind: PreflightWarningKind,
    val missingLibraries: String,
    val exitStatus: String?,
)
