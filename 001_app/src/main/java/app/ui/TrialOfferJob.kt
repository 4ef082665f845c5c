package app.ui

import kotlinx.coroutines.CoroutineScope

/**
 * Updates the stored settings, then reports the trial offer to the guest
 * session.
 */
internal class TrialOfferJob(
    private val settings: SettingsStore,
    private val guest: GuestSessionController,
) {
    /**
     * Order matters: both settings writes finish before the guest session hears of the click, so
     * anything it triggers sees the updated flags. The scope is not used.
     */
    suspend fun launch(scope: CoroutineScope) {
        settings.setGuestTrialOfferSeen(true)
        settings.setCpuIncompatibleWithLocal(true)
        guest.onSignupClicked("trial_offer")
    }
}
