/*
 * Decodes the JSON text under languagesCacheJsonKey in each Preferences snapshot into a
 * SupportedLanguage list, using the SettingsStore's json instance.
 */
package app.ui

import ai.garvozo.data.repository.SupportedLanguage
import androidx.datastore.preferences.core.Preferences
import app.ui.SettingsStore.PreferenceKeys
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.serialization.builtins.ListSerializer

class SupportedLanguageListFlow(
    private val flow: Flow<Preferences>,
    private val settingsStore: SettingsStore,
) : Flow<List<SupportedLanguage>> {
    override suspend fun collect(collector: FlowCollector<List<SupportedLanguage>>) {
        flow.collect { value ->
            val raw = value[PreferenceKeys.languagesCacheJsonKey]
            val languages = raw?.let {
                // A missing key or undecodable text both give an empty list instead of an error.
                runCatching {
                    settingsStore.json.decodeFromString(
                        ListSerializer(SupportedLanguage.serializer()),
                        it,
                    )
                }.getOrDefault(emptyList())
            } ?: emptyList()
            // Emitting outside runCatching keeps collector exceptions from becoming an empty list.
            collector.emit(languages)
        }
    }
}
