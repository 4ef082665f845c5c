package app.ui

import androidx.datastore.preferences.core.MutablePreferences

/** Writes the boolean [value] to [PreferenceKeys.languagesCacheJsonKey]. */
internal class SetLanguagesCacheEdit(private val value: Boolean) : suspend (MutablePreferences) -> Unit {
    suspend fun invokeNow(preferences: MutablePreferences) {
        // Stores a Boolean, so the value type of languagesCacheJsonKey must be Boolean for this
        // call to compile.
        preferences.set(PreferenceKeys.languagesCacheJsonKey, value)
    }

    override suspend fun invoke(preferences: MutablePreferences): Unit = invokeNow(preferences)
}
