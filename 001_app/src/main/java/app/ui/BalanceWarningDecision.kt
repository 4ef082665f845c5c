package app.ui

/**
 * Result of a balance check.
 */
data class BalanceWarningDecision(
    val showFiveMinutesWarning: Boolean = false,
    val showTwoMinutesUrgentWarning: Boolean = false,
    val shouldStop: Boolean = false,
)
