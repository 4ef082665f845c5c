/*
 * Turns every preferences snapshot into one Boolean, reading the key from
 * ModelService.PreferenceKeys. A missing key gives false, and repeats are not filtered.
 */
package app.ui

import app.ui.ModelService.PreferenceKeys
import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class GuestTrialOfferSeenPrefMapper(
    private val collector: FlowCollector<Boolean>,
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        collector.emit(value[PreferenceKeys.guestTrialOfferSeenKey] == true)
    }
}
