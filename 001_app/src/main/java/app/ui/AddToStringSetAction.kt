package app.ui

import androidx.datastore.preferences.core.MutablePreferences

/**
 * Adds [label] to the completed-tours string set, keeping the entries already stored.
 */
class AddToStringSetAction(
    private val label: String,
) {
    suspend fun applyTo(preferences: MutablePreferences) {
        val key = SettingsStore.PreferenceKeys.completedToursKey
        val existing = preferences[key] ?: emptySet()
        // Set union, so adding a label that is already stored leaves the set unchanged.
        preferences[key] = existing + label
    }
}
