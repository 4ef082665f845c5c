/*
 * Function object whose nullable Boolean chooses between writing and clearing one key; invoke
 * delegates to invokeNow.
 */
package app.ui

import androidx.datastore.preferences.core.MutablePreferences

/**
 * Writes [value] into [PreferenceKeys.keywordSoundEnabledKey]; `null` removes the key instead.
 */
internal class SetOrRemoveKeywordSoundEdit(private val value: Boolean?) : suspend (MutablePreferences) -> Unit {
    suspend fun invokeNow(preferences: MutablePreferences) {
        // For example, true or false stores that Boolean, while null leaves the key absent.
        if (value != null) preferences.set(PreferenceKeys.keywordSoundEnabledKey, value)
        else preferences.remove(PreferenceKeys.keywordSoundEnabledKey)
    }

    override suspend fun invoke(preferences: MutablePreferences): Unit = invokeNow(preferences)
}
