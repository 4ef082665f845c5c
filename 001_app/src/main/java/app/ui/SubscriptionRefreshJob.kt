package app.ui

import kotlinx.coroutines.CoroutineScope

/**
 * Sets the flag when [force] is set; otherwise marks [offerId] as seen,
 * if there is one.
 */
internal class SubscriptionRefreshJob(
    private val force: Boolean,
    private val settings: SettingsStore,
    private val offerId: String?,
) {
    /**
     * force takes precedence: when set, offerId is not marked seen. With neither, nothing is
     * written.
     */
    suspend fun launch(scope: CoroutineScope) {
        when {
            force -> settings.setCpuIncompatibleWithLocal(true)
            offerId != null -> settings.setTrialOfferSeen(offerId, true)
        }
    }
}
