/*
 * Reads the localProcessingEnabledKey value from each Preferences snapshot of the wrapped flow and
 * emits it, or false when that key has never been stored.
 */
package app.ui

import androidx.datastore.preferences.core.Preferences
import app.ui.SettingsStore.PreferenceKeys
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class BooleanSettingFlow(
    private val flow: Flow<Preferences>,
) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        flow.collect { value ->
            collector.emit(value[PreferenceKeys.localProcessingEnabledKey] ?: false)
        }
    }
}
