package app.ui

/**
 * Pure mapping from `(isTrial, status)` flags to the next [RenewalState].
 *
 * The trial flag wins over a `"CANCELED"` status.
 */
internal fun renewalStateFor(isTrial: Boolean, status: String): RenewalState = when {
    // Checked first so that a canceled trial still reads as trial-ending, not access-ending.
    isTrial -> RenewalState.TRIAL_ENDS
    status == "CANCELED" -> RenewalState.ACCESS_ENDS
    else -> RenewalState.RENEWS
}
