package app.ui

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

/**
 * Emits [PreferenceKeys.cpuIncompatibleWithLocalKey] of each preferences value, defaulting
 * to false when it is unset. The key-less sibling of [KeyedFlagCollector].
 */
class FixedFlagCollector(
    private val collector: FlowCollector<Boolean>,
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        // An unset key and a stored false both emit false, so collectors cannot tell the two
        // apart.
        val cpuIncompatibleWithLocal =
            value[PreferenceKeys.cpuIncompatibleWithLocalKey] ?: false
        // Emits once per incoming preferences value, including when the flag has not changed.
        collector.emit(cpuIncompatibleWithLocal)
    }
}
