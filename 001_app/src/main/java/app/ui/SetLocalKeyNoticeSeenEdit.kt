package app.ui

import androidx.datastore.preferences.core.MutablePreferences

/**
 * Writes the captured [now] value into [PreferenceKeys.localKeyNoticeSeenKey].
 */
internal class SetLocalKeyNoticeSeenEdit(private val now: Long) : suspend (MutablePreferences) -> Unit {
    suspend fun invokeNow(preferences: MutablePreferences) {
        // The edit writes the value captured at construction, not the time the edit runs.
        preferences.set(PreferenceKeys.localKeyNoticeSeenKey, now)
    }

    /**
     * Running the same instance again rewrites that same captured value.
     */
    override suspend fun invoke(preferences: MutablePreferences): Unit = invokeNow(preferences)
}
