/*
 * Maps every upstream preferences snapshot to the string set stored under one key.
 */
package app.ui

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class StringSetPrefFlow(private val upstream: Flow<Preferences>) : Flow<Set<String>> {
    override suspend fun collect(collector: FlowCollector<Set<String>>) {
        // An absent completedToursKey emits an empty set, so collectors never see null.
        upstream.collect { prefs -> collector.emit(prefs[SettingsStore.PreferenceKeys.completedToursKey] ?: emptySet()) }
    }
}
