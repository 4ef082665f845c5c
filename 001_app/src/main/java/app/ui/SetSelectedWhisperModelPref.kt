package app.ui

import app.ui.ModelService.PreferenceKeys
import androidx.datastore.preferences.core.MutablePreferences

/**
 * Stores the captured model key under the selected-model key; repeated invokes overwrite it
 * unchanged.
 */
internal class SetSelectedWhisperModelPref(
    private val value: String,
) : suspend (MutablePreferences) -> Unit {
    override suspend fun invoke(prefs: MutablePreferences) {
        prefs[PreferenceKeys.selectedWhisperModelKey] = value
    }
}
