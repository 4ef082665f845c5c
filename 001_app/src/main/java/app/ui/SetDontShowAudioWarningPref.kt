/*
 * Stores the captured Boolean under the don't-show-audio-warning key whenever invoked; the
 * instance holds no other state.
 */
package app.ui

import app.ui.ModelService.PreferenceKeys
import androidx.datastore.preferences.core.MutablePreferences

internal class SetDontShowAudioWarningPref(
    private val value: Boolean,
) : suspend (MutablePreferences) -> Unit {
    override suspend fun invoke(prefs: MutablePreferences) {
        prefs[PreferenceKeys.dontShowAudioWarningKey] = value
    }
}
