/*
 * Maps every upstream preferences snapshot to one Boolean read from a single key.
 */
package app.ui

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class BooleanPrefTrueFlow(private val upstream: Flow<Preferences>) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        // An absent telemetryEnabledKey emits true, so the flag reads as on until a value is
        // stored.
        upstream.collect { prefs -> collector.emit(prefs[SettingsStore.PreferenceKeys.telemetryEnabledKey] ?: true) }
    }
}
