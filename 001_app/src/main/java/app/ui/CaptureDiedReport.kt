/*
 * Turns a failure into a flat diagnostics map for a capture subprocess that died, and tells
 * whether a failure came from a declined permission. Both walk the throwable's cause chain to the
 * first CaptureProcessDiedException. When one is found, the report uses its class, exit code and
 * detail; otherwise it uses the outer throwable's class and message.
 */
package app.ui

import ai.garvozo.audiocapture.CaptureProcessDiedException
import ai.garvozo.feature.record.service.WhisperRustService

private val DECLINED_TCC_KEYWORDS = listOf("declined TCCs", "Screen-recording permission")

fun buildCaptureDiedReport(
    transcriptionMode: String,
    source: String,
    e: Throwable,
    deviceId: String? = null,
    buildDiagnostics: (exitCode: Int?) -> Map<String, Any?> = ::buildSystemDiagnostics,
): Map<String, Any?> {
    val cause = findCaptureDiedException(e)
    val exitCode = cause?.exitCode
    return buildMap {
        put("transcription_mode", transcriptionMode)
        put("phase", "capture_subprocess_died")
        put("source", source)
        put("device_id", deviceId)
        put("error_class", (cause ?: e)::class.simpleName ?: "Unknown")
        put("exit_code", exitCode)
        // The exception's detail is preferred over its message, and only the last 600 characters
        // are kept, so the end of long output survives.
        put("error_detail", (cause?.detail ?: cause?.message ?: e.message)?.takeLast(600))
        put("exit_status", WhisperRustService.describeExitStatus(exitCode))
        // Diagnostics are added last, so any key they share with the fields above overwrites that
        // field.
        putAll(buildDiagnostics(exitCode))
    }
}

private fun findCaptureDiedException(throwable: Throwable): CaptureProcessDiedException? {
    return generateSequence(throwable) { it.cause }
        .filterIsInstance<CaptureProcessDiedException>()
        .firstOrNull()
}

fun isDeclinedTcc(e: Throwable): Boolean {
    val detail = findCaptureDiedException(e)?.let { it.detail ?: it.message } ?: return false
    return DECLINED_TCC_KEYWORDS.any { detail.contains(it, ignoreCase = true) }
}

private fun buildSystemDiagnostics(exitCode: Int?): Map<String, Any?> =
    DependencyChecker.checkDependencies(
        exitCode = exitCode,
        localDir = BinaryLocator.findBinDir() ?: AppDirs.getBinDir(),
    )
