/*
 * Nothing is read until collect runs; each call collects the source flow once through a new
 * KeyedFlagCollector.
 */
package app.ui

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Maps a preferences flow to `prefs[trialOfferSeenKey(trialKey)] ?: false`.
 */
class KeyedFlagFlow(private val flow: Flow<Preferences>, private val trialKey: String) :
    Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        // Suspends until the source flow finishes.
        flow.collect(KeyedFlagCollector(collector, trialKey))
    }
}
