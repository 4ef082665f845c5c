package app.ui

/**
 * Enum representing the current state of a transcription job.
 */
enum class JobStatus {
    /**
     * Only COMPLETED marks success; FAILED and FILE_NOT_FOUND are separate end states.
     */
    PENDING,
    TRANSCRIBING,
    DIARIZING,
    UPLOADING,
    COMPLETED,
    FAILED,
    FILE_NOT_FOUND,
}
