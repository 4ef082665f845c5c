/*
 * Function object clearing two keys in one MutablePreferences, so a single DataStore edit commits
 * both removals together.
 */
package app.ui

import androidx.datastore.preferences.core.MutablePreferences

/**
 * Removes both [PreferenceKeys.telemetryEnabledKey] and [PreferenceKeys.activeWorkspaceIdKey].
 */
internal class RemoveTelemetryAndWorkspaceEdit : suspend (MutablePreferences) -> Unit {
    suspend fun invokeNow(preferences: MutablePreferences) {
        preferences.remove(PreferenceKeys.telemetryEnabledKey)
        // Either key may already be absent; removal then does nothing.
        preferences.remove(PreferenceKeys.activeWorkspaceIdKey)
    }

    override suspend fun invoke(preferences: MutablePreferences): Unit = invokeNow(preferences)
}
