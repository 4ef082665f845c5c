/*
 * Names each user intent on the plans screen as a sealed hierarchy, so a when over PlanAction can
 * be exhaustive; each dialog has its own open, dismiss and confirm actions.
 */
package app.ui

sealed class PlanAction {
    data object LoadPlans : PlanAction()
    data object RetryLoad : PlanAction()
    data class OpenChangePlanDialog(val target: PlanTier) : PlanAction()
    data object DismissChangePlanDialog : PlanAction()
    /**
     * Carries its own target tier, separate from the one given to OpenChangePlanDialog.
     */
    data class ConfirmChangePlan(val target: PlanTier) : PlanAction()
    data object OpenCancelPendingDialog : PlanAction()
    data object DismissCancelPendingDialog : PlanAction()
    data object ConfirmCancelPending : PlanAction()
    data object OpenCancelSubscriptionDialog : PlanAction()
    data object DismissCancelSubscriptionDialog : PlanAction()
    data object ConfirmCancelSubscription : PlanAction()
    data object RevertCancellation : PlanAction()
    data class StartCheckout(val target: PlanTier) : PlanAction()
    data object ToggleCouponField : PlanAction()
    data class CouponCodeChanged(val text: String) : PlanAction()
    data object ApplyCoupon : PlanAction()
    data object ClearCoupon : PlanAction()
}
