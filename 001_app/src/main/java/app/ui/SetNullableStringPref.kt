/*
 * Sets the context-summary-language key to the captured String, or removes that key when the value
 * is null, so passing null clears an earlier setting.
 */
package app.ui

import app.ui.ModelService.PreferenceKeys
import androidx.datastore.preferences.core.MutablePreferences

internal class SetNullableStringPref(
    private val value: String?,
) : suspend (MutablePreferences) -> Unit {
    override suspend fun invoke(prefs: MutablePreferences) {
        if (value != null) prefs[PreferenceKeys.contextSummaryLanguageKey] = value
        else prefs.remove(PreferenceKeys.contextSummaryLanguageKey)
    }
}
