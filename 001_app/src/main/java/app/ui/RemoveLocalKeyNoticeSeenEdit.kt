/*
 * Edit object usable as a DataStore edit lambda; invokeNow and invoke do the same removal, with
 * invoke delegating.
 */
package app.ui

import androidx.datastore.preferences.core.MutablePreferences

/**
 * Removes [PreferenceKeys.localKeyNoticeSeenKey].
 */
internal class RemoveLocalKeyNoticeSeenEdit() : suspend (MutablePreferences) -> Unit {
    suspend fun invokeNow(preferences: MutablePreferences) {
        // Removing an absent key leaves preferences unchanged.
        preferences.remove(PreferenceKeys.localKeyNoticeSeenKey)
    }

    override suspend fun invoke(preferences: MutablePreferences): Unit = invokeNow(preferences)
}
