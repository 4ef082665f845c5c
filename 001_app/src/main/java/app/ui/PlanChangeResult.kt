/*
 * Plan change outcomes. Only a scheduled downgrade carries data, its target tier and effective
 * time string. The other five cases carry none.
 */
package app.ui

sealed class PlanChangeResult {
    data object UpgradeApplied : PlanChangeResult()
    data class DowngradeScheduled(val targetPlan: PlanTier, val effectiveAtIso: String) : PlanChangeResult()
    data object SameAsCurrentPlan : PlanChangeResult()
    data object NoActiveSubscription : PlanChangeResult()
    data object SubscriptionNotBillable : PlanChangeResult()
    data object Failure : PlanChangeResult()
}
