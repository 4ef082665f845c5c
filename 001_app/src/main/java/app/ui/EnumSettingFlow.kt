package app.ui

import androidx.datastore.preferences.core.Preferences
import app.ui.ModelDownloader.WhisperModel
import app.ui.SettingsStore.PreferenceKeys
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class EnumSettingFlow(
    private val flow: Flow<Preferences>,
    private val settingsStore: SettingsStore,
) : Flow<String?> {
    override suspend fun collect(collector: FlowCollector<String?>) {
        // Emits once per upstream snapshot; a stored string that matches no model passes through
        // unchanged, and an absent key emits null.
        flow.collect { value ->
            val raw = value[PreferenceKeys.selectedWhisperModelKey]
            // A stored value may be a model key, a file name or an enum name; it is mapped to the model key.
            val key = raw?.let { storedValue ->
                (WhisperModel.findByKey(storedValue)
                    ?: WhisperModel.findByFileName(storedValue)
                    ?: runCatching { WhisperModel.valueOf(storedValue) }.getOrNull())?.key
                    ?: storedValue
            }
            // Lookup order matters: model key first, then file name, then enum name; valueOf
            // failures are swallowed.
            collector.emit(key)
        }
    }
}
