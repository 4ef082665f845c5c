package app.ui

/**
 * Result of a [activateTrial] run: an entitlement was granted until a given
 * time, the activation failed, or activation is unavailable.
 */
internal sealed class EntitlementState {
    /** Activation succeeded and the entitlement now expires at [until]. */
    data class Granted(val until: String) : EntitlementState()
    /** Activation failed; the caller shows its error text. */
    data object Failure : EntitlementState()
    /** Activation is not available. */
    data object Unavailable : EntitlementState()
}
