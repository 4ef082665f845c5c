/*
 * Maps every upstream preferences snapshot to the nullable Long stored under one key.
 */
package app.ui

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class LongPrefFlow(private val upstream: Flow<Preferences>) : Flow<Long?> {
    override suspend fun collect(collector: FlowCollector<Long?>) {
        // No default applies: while pendingTrialActivationAtKey is unset, collectors receive null.
        upstream.collect { prefs -> collector.emit(prefs[SettingsStore.PreferenceKeys.pendingTrialActivationAtKey]) }
    }
}
