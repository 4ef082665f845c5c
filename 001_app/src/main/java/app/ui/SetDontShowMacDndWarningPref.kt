/*
 * Writes the constructor's Boolean to the don't-show-Mac-DND-warning key on each invoke, replacing
 * whatever that key held.
 */
package app.ui

import app.ui.ModelService.PreferenceKeys
import androidx.datastore.preferences.core.MutablePreferences

internal class SetDontShowMacDndWarningPref(
    private val value: Boolean,
) : suspend (MutablePreferences) -> Unit {
    override suspend fun invoke(prefs: MutablePreferences) {
        prefs[PreferenceKeys.dontShowMacDndWarningKey] = value
    }
}
