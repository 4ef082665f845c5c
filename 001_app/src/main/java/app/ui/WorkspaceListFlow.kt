/*
 * Decodes the JSON text under workspacesCacheJsonKey in each Preferences snapshot into a
 * WorkspaceDto list with the SettingsStore's json instance, emitting once per snapshot.
 */
package app.ui

import ai.garvozo.WorkspaceDto
import androidx.datastore.preferences.core.Preferences
import app.ui.SettingsStore.PreferenceKeys
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.serialization.builtins.ListSerializer

class WorkspaceListFlow(
    private val flow: Flow<Preferences>,
    private val settingsStore: SettingsStore,
) : Flow<List<WorkspaceDto>> {
    override suspend fun collect(collector: FlowCollector<List<WorkspaceDto>>) {
        flow.collect { value ->
            val raw = value[PreferenceKeys.workspacesCacheJsonKey]
            val workspaces = raw?.let {
                // Malformed or schema-mismatched JSON falls back to an empty list, as does an
                // absent key.
                runCatching {
                    settingsStore.json.decodeFromString(
                        ListSerializer(WorkspaceDto.serializer()),
                        it,
                    )
                }.getOrDefault(emptyList())
            } ?: emptyList()
            collector.emit(workspaces)
        }
    }
}
