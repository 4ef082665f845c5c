/*
 * Sets the keyword-notifications-enabled key to the captured Boolean; false is written as a value,
 * not removed from the preferences.
 */
package app.ui

import app.ui.ModelService.PreferenceKeys
import androidx.datastore.preferences.core.MutablePreferences

internal class SetKeywordNotificationsEnabledPref(
    private val value: Boolean,
) : suspend (MutablePreferences) -> Unit {
    override suspend fun invoke(prefs: MutablePreferences) {
        prefs[PreferenceKeys.keywordNotificationsEnabledKey] = value
    }
}
