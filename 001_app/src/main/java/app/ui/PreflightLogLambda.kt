package app.ui

/**
 * Reports a `preflight_warning_shown` event for the given warning;
 * failures while reporting are ignored.
 */
internal class PreflightLogLambda(
    private val warning: PreflightWarning,
) {
    /**
     * Blank missingLibraries is sent as null rather than an empty string; any dispatch exception
     * is swallowed.
     */
    suspend fun runSuspend() {
        runCatching {
            Telemetry.dispatchEvent(
                event = "preflight_warning_shown",
                properties = mapOf(
                    "kind" to warning.kind.name.lowercase(),
                    "dep_missing" to warning.missingLibraries.ifBlank { null },
                    "exit_status" to warning.exitStatus,
                ),
            )
        }
    }
}
