/*
 * Function object for a DataStore edit that stores a Boolean fixed at construction; invoke and
 * invokeNow perform the same single write.
 */
package app.ui

import androidx.datastore.preferences.core.MutablePreferences

/**
 * Writes [value] into [PreferenceKeys.recordingConsentDontAskAgainKey].
 */
internal class SetRecordingConsentDontAskAgainEdit(private val value: Boolean) : suspend (MutablePreferences) -> Unit {
    suspend fun invokeNow(preferences: MutablePreferences) {
        // Replaces any previous value.
        preferences.set(PreferenceKeys.recordingConsentDontAskAgainKey, value)
    }

    override suspend fun invoke(preferences: MutablePreferences): Unit = invokeNow(preferences)
}
