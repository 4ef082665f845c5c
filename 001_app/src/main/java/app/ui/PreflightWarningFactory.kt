/*
 * Turns pre-flight probe results into an optional PreflightWarning, returning null when nothing
 * failed; load failures are classified by substrings of the missing-library text.
 */
package app.ui

object PreflightWarningFactory {
    fun fromLoadFailure(
        loadFailed: Boolean,
        exitStatus: String?,
        missingLibraries: String?,
    ): PreflightWarning? {
        if (!loadFailed) return null
        // A null summary becomes empty, so it classifies as GENERIC.
        val libs = missingLibraries.orEmpty()

        // First match wins, case-insensitively: text naming both msvcp140.dll and vulkan-1.dll
        // yields CRT_MISSING.
        val kind = when {
            libs.contains("MSVCP", ignoreCase = true) -> PreflightWarningKind.CRT_MISSING
            libs.contains("VCRUNTIME", ignoreCase = true) -> PreflightWarningKind.CRT_MISSING
            libs.contains("vulkan-1.dll", ignoreCase = true) -> PreflightWarningKind.VULKAN_MISSING
            else -> PreflightWarningKind.GENERIC
        }
        return PreflightWarning(kind, missingLibraries = libs, exitStatus = exitStatus)
    }

    // Builds a SNAP_AUDIO_RECORD_BLOCKED warning only when [recordConnected] is
    // exactly false; true or null yield no warning.
    fun fromRecordBlocked(recordConnected: Boolean?): PreflightWarning? =
        if (recordConnected == false) PreflightWarning(PreflightWarningKind.SNAP_AUDIO_RECORD_BLOCKED, "", null) else null
}
