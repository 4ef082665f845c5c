/*
 * The only key this writes is the pending-trial-activation-at key, set to the Long captured at
 * construction.
 */
package app.ui

import app.ui.ModelService.PreferenceKeys
import androidx.datastore.preferences.core.MutablePreferences

internal class SetLongPref(
    private val value: Long,
) : suspend (MutablePreferences) -> Unit {
    override suspend fun invoke(prefs: MutablePreferences) {
        prefs[PreferenceKeys.pendingTrialActivationAtKey] = value
    }
}
