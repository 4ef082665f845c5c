/*
 * Revert outcomes as three data-free cases: success, nothing to revert, or failure.
 */
package app.ui

sealed class RevertResult {
    data object Success : RevertResult()
    data object NothingToRevert : RevertResult()
    data object Failure : RevertResult()
}
