/*
 * Stores the captured String under the dismissed-update-version key; a later invoke with another
 * String replaces it.
 */
package app.ui

import app.ui.ModelService.PreferenceKeys
import androidx.datastore.preferences.core.MutablePreferences

internal class SetStringPref(
    private val value: String,
) : suspend (MutablePreferences) -> Unit {
    override suspend fun invoke(prefs: MutablePreferences) {
        prefs[PreferenceKeys.dismissedUpdateVersionKey] = value
    }
}
