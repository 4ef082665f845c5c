/*
 * Holds one Boolean and, on each invoke, writes it under the CPU-incompatible-with-local key,
 * replacing any earlier value.
 */
package app.ui

import app.ui.ModelService.PreferenceKeys
import androidx.datastore.preferences.core.MutablePreferences

internal class SetCpuIncompatibleWithLocalPref(
    private val value: Boolean,
) : suspend (MutablePreferences) -> Unit {
    override suspend fun invoke(prefs: MutablePreferences) {
        prefs[PreferenceKeys.cpuIncompatibleWithLocalKey] = value
    }
}
