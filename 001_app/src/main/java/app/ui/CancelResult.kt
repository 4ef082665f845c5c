package app.ui

/**
 * Outcome of a cancel request.
 */
sealed class CancelResult {
    /** The cancellation succeeded */
    data object Success : CancelResult()
    /** There was nothing to cancel */
    data object NothingToCancel : CancelResult()
    /** The cancellation failed */
    data object Failure : CancelResult()
}
