/*
 * Captures a Boolean at construction and, when invoked on a MutablePreferences, stores it under
 * the auto-send-recordings key.
 */
package app.ui

import app.ui.ModelService.PreferenceKeys
import androidx.datastore.preferences.core.MutablePreferences

internal class SetAutoSendRecordingsPref(
    private val value: Boolean,
) : suspend (MutablePreferences) -> Unit {
    override suspend fun invoke(prefs: MutablePreferences) {
        prefs[PreferenceKeys.autoSendRecordingsKey] = value
    }
}
