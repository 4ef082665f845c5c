/*
 * As a suspend function over MutablePreferences, sets the guest-trial-offer-seen key to the
 * Boolean captured at construction.
 */
package app.ui

import app.ui.ModelService.PreferenceKeys
import androidx.datastore.preferences.core.MutablePreferences

internal class SetGuestTrialOfferSeenPref(
    private val value: Boolean,
) : suspend (MutablePreferences) -> Unit {
    override suspend fun invoke(prefs: MutablePreferences) {
        prefs[PreferenceKeys.guestTrialOfferSeenKey] = value
    }
}
