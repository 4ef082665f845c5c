package app.ui

/**
 * Decision returned by [pendingTransitionAction]: WAIT, ACTIVATE or DROP.
 */
internal enum class PendingAction { WAIT, ACTIVATE, DROP }
