package app.ui

/**
 * Status categories for a session: finished, failed, or still in progress.
 */
internal enum class ProcessingState {
    COMPLETED, ERROR, PROCESSING
}
