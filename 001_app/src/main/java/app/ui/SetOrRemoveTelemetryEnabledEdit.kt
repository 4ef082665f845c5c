/*
 * Function object holding a nullable Boolean that decides whether one key is written or removed;
 * invoke simply forwards to invokeNow.
 */
package app.ui

import androidx.datastore.preferences.core.MutablePreferences

/**
 * Writes [value] into [PreferenceKeys.telemetryEnabledKey]; `null` removes the key instead.
 */
internal class SetOrRemoveTelemetryEnabledEdit(private val value: Boolean?) : suspend (MutablePreferences) -> Unit {
    suspend fun invokeNow(preferences: MutablePreferences) {
        // Null means unset: the key is removed, so it differs from storing false.
        if (value == null) {
            preferences.remove(PreferenceKeys.telemetryEnabledKey)
        } else {
            preferences.set(PreferenceKeys.telemetryEnabledKey, value)
        }
    }

    override suspend fun invoke(preferences: MutablePreferences): Unit = invokeNow(preferences)
}
