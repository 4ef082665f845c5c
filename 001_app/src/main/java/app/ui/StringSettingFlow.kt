/*
 * Maps each Preferences snapshot from the wrapped flow to the stored activeWorkspaceIdKey string,
 * emitting null whenever that key is absent.
 */
package app.ui

import androidx.datastore.preferences.core.Preferences
import app.ui.SettingsStore.PreferenceKeys
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class StringSettingFlow(
    private val flow: Flow<Preferences>,
) : Flow<String?> {
    override suspend fun collect(collector: FlowCollector<String?>) {
        flow.collect { value ->
            collector.emit(value[PreferenceKeys.activeWorkspaceIdKey])
        }
    }
}
