/*
 * Takes no value and always writes true to the local-key-notice-seen key, so it cannot clear that
 * flag.
 */
package app.ui

import app.ui.ModelService.PreferenceKeys
import androidx.datastore.preferences.core.MutablePreferences

internal class SetTruePref : suspend (MutablePreferences) -> Unit {
    override suspend fun invoke(prefs: MutablePreferences) {
        prefs[PreferenceKeys.localKeyNoticeSeenKey] = true
    }
}
