package app.ui

import androidx.datastore.preferences.core.MutablePreferences

/**
 * Writes the captured [value] into [PreferenceKeys.localKeyNoticeSeenKey].
 */
internal class SetLocalKeyNoticeSeenEdit(private val value: Boolean) : suspend (MutablePreferences) -> Unit {
    suspend fun invokeNow(preferences: MutablePreferences) {
        // The edit writes the value captured at construction.
        preferences.set(PreferenceKeys.localKeyNoticeSeenKey, value)
    }

    /**
     * Running the same instance again rewrites that same captured value.
     */
    override suspend fun invoke(preferences: MutablePreferences): Unit = invokeNow(preferences)
}
