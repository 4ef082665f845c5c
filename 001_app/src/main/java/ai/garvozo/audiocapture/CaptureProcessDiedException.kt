package ai.garvozo.audiocapture

/**
 * The capture subprocess ended on its own; exitCode is null when it is unknown, detail holds the
 * process's last error output.
 */
class CaptureProcessDiedException(
    val exitCode: Int?,
    val detail: String? = null,
) : Exception("capture process died (exit code $exitCode)")
