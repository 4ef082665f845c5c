/*
 * Function object for a DataStore edit storing a string fixed at construction; invoke delegates to
 * invokeNow.
 */
package app.ui

import androidx.datastore.preferences.core.MutablePreferences

/** Writes the JSON text [value] to [PreferenceKeys.languagesCacheJsonKey]. */
internal class SetLanguagesCacheEdit(private val value: String) : suspend (MutablePreferences) -> Unit {
    suspend fun invokeNow(preferences: MutablePreferences) {
        // The text is stored as given, without parsing.
        preferences.set(PreferenceKeys.languagesCacheJsonKey, value)
    }

    override suspend fun invoke(preferences: MutablePreferences): Unit = invokeNow(preferences)
}
