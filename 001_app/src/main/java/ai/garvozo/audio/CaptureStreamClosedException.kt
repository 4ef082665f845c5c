package ai.garvozo.audio

/**
 * Closes a capture stream's channel when its producer failed; cause is that failure (e.g. a
 * CaptureProcessDiedException).
 */
class CaptureStreamClosedException(
    message: String? = null,
    cause: Throwable? = null,
) : Exception(message, cause)
