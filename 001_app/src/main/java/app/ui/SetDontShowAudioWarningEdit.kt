/*
 * Function object that writes a Boolean fixed at construction; invoke forwards to invokeNow, so
 * both run the same write.
 */
package app.ui

import androidx.datastore.preferences.core.MutablePreferences

/**
 * Writes [value] into [PreferenceKeys.dontShowAudioWarningKey].
 */
internal class SetDontShowAudioWarningEdit(private val value: Boolean) : suspend (MutablePreferences) -> Unit {
    suspend fun invokeNow(preferences: MutablePreferences) {
        // Overwrites any earlier value.
        preferences.set(PreferenceKeys.dontShowAudioWarningKey, value)
    }

    override suspend fun invoke(preferences: MutablePreferences): Unit = invokeNow(preferences)
}
