/*
 * Function object holding a nullable Long that either stores or clears one preference key; invoke
 * and invokeNow run the same code.
 */
package app.ui

import androidx.datastore.preferences.core.MutablePreferences

/**
 * Writes [value] into [PreferenceKeys.lastUpdateCheckAtKey]; `null` removes the key instead.
 */
internal class SetOrRemoveLastUpdateCheckAtEdit(private val value: Long?) : suspend (MutablePreferences) -> Unit {
    suspend fun invokeNow(preferences: MutablePreferences) {
        // Null clears the entry instead of storing a placeholder number.
        if (value == null) {
            preferences.remove(PreferenceKeys.lastUpdateCheckAtKey)
        } else {
            preferences.set(PreferenceKeys.lastUpdateCheckAtKey, value)
        }
    }

    override suspend fun invoke(preferences: MutablePreferences): Unit = invokeNow(preferences)
}
