/*
 * Subscription states. Only Scheduled carries data, a nullable time string, and the other three
 * cases carry none.
 */
package app.ui

sealed class SubscriptionState {
    data object NoActiveSubscription : SubscriptionState()
    data object NotBillable : SubscriptionState()
    data class Scheduled(val scheduledAtIso: String?) : SubscriptionState()
    data object Failure : SubscriptionState()
}
