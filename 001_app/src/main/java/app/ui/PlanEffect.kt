package app.ui

/**
 * Effect the screen has to react to: a snackbar, a navigation to a checkout
 * URL, or a plan change that was applied or scheduled.
 */
sealed class PlanEffect {
    /**
     * Carries a TextRef rather than a string so the screen resolves the text, for example through
     * PlanMessages.
     */
    data class ShowSnackbar(val message: TextRef) : PlanEffect()
    /** A plan change was applied. */
    data object PlanChangeApplied : PlanEffect()
    /**
     * The url is passed through as given; opening it is left to the screen.
     */
    data class OpenCheckout(val url: String) : PlanEffect()

    /** An upgrade to [targetPlan] was applied. */
    data class UpgradeApplied(val targetPlan: PlanTier) : PlanEffect()

    /** A downgrade to [targetPlan] was scheduled, effective at [effectiveAtIso]. */
    data class DowngradeScheduled(val targetPlan: PlanTier, val effectiveAtIso: String) : PlanEffect()
}
