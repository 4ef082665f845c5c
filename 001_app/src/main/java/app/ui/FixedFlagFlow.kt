package app.ui

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Maps a preferences flow to [PreferenceKeys.cpuIncompatibleWithLocalKey] (default false).
 * The key-less sibling of [KeyedFlagFlow].
 */
class FixedFlagFlow(private val flow: Flow<Preferences>) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        // A new collector is wrapped per collect call, so each subscriber gets its own downstream.
        flow.collect(FixedFlagCollector(collector))
    }
}
