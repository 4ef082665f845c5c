package app.ui

/**
 * Activates the trial offered to account [accountId] through [billing]. When it is granted, the
 * offer is marked seen for that account, the account is reloaded so the new plan shows, and
 * [onActivated] gets the date the trial runs until. Without a billing client nothing is asked and
 * the result is a failure. [days] is the offered length, which the server decides.
 */
internal suspend fun activateTrial(
    billing: BillingApi?,
    settings: SettingsStore,
    account: AuthService,
    accountId: String,
    days: Int,
    onActivated: (String) -> Unit,
): EntitlementState {
    // With a null billing client, activation is null and falls through to Failure.
    val result = when (val activation = billing?.activateTrial()) {
        is ActivationResult.Granted -> EntitlementState.Granted(activation.info.until)
        ActivationResult.Unavailable -> EntitlementState.Unavailable
        ActivationResult.Failure, null -> EntitlementState.Failure
    }
    if (result is EntitlementState.Granted) {
        // The offer is marked seen only on a grant, so after Unavailable or Failure it stays
        // unseen.
        settings.setTrialOfferSeen(accountId, true)
        // A failed reload is ignored, and the trial is still reported as granted.
        runCatching { account.refreshUser() }
        onActivated(formatPendingDate(result.until))
    }
    return result
}
