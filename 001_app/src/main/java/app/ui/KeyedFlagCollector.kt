/*
 * Adapts a Boolean collector to receive preferences snapshots, emitting one flag per snapshot.
 */
package app.ui

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

/**
 * Emits `prefs[trialOfferSeenKey(trialKey)] ?: false` for each preferences value.
 */
class KeyedFlagCollector(
    private val collector: FlowCollector<Boolean>,
    private val trialKey: String,
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        // Unset and explicit false both emit false, so downstream cannot tell them apart.
        val trialOfferSeen = value[PreferenceKeys.trialOfferSeenKey(trialKey)] ?: false
        collector.emit(trialOfferSeen)
    }
}
