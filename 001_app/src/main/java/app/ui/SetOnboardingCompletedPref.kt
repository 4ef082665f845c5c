/*
 * Writes the captured Boolean to the onboarding-completed key on invoke; passing false stores
 * false rather than removing the key.
 */
package app.ui

import app.ui.ModelService.PreferenceKeys
import androidx.datastore.preferences.core.MutablePreferences

internal class SetOnboardingCompletedPref(
    private val value: Boolean,
) : suspend (MutablePreferences) -> Unit {
    override suspend fun invoke(prefs: MutablePreferences) {
        prefs[PreferenceKeys.onboardingCompletedKey] = value
    }
}
