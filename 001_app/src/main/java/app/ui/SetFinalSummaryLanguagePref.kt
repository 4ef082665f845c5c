package app.ui

import app.ui.ModelService.PreferenceKeys
import androidx.datastore.preferences.core.MutablePreferences

/**
 * Writes the captured language under the final-summary-language key; the class holds no other
 * state.
 */
internal class SetFinalSummaryLanguagePref(
    private val value: String,
) : suspend (MutablePreferences) -> Unit {
    override suspend fun invoke(prefs: MutablePreferences) {
        prefs[PreferenceKeys.finalSummaryLanguageKey] = value
    }
}
