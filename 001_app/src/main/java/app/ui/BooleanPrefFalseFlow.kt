/*
 * Maps every upstream preferences snapshot to one Boolean read from a single key.
 */
package app.ui

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class BooleanPrefFalseFlow(private val upstream: Flow<Preferences>) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        // An absent recordingConsentDontAskAgainKey emits false; repeated equal values are not
        // filtered.
        upstream.collect { prefs -> collector.emit(prefs[SettingsStore.PreferenceKeys.recordingConsentDontAskAgainKey] ?: false) }
    }
}
