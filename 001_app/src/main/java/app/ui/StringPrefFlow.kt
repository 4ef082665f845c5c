/*
 * Maps every upstream preferences snapshot to the nullable String stored under one key.
 */
package app.ui

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class StringPrefFlow(private val upstream: Flow<Preferences>) : Flow<String?> {
    override suspend fun collect(collector: FlowCollector<String?>) {
        // No default applies: while dismissedUpdateVersionKey is unset, collectors receive null.
        upstream.collect { prefs -> collector.emit(prefs[SettingsStore.PreferenceKeys.dismissedUpdateVersionKey]) }
    }
}
