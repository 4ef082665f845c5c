/*
 * Forwards the string stored under selectedWhisperModelKey from each preferences snapshot, passing
 * null downstream when the key is absent instead of a default.
 */
package app.ui

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

internal class StringPrefFlowOneCollector<T>(
    private val collector: FlowCollector<String?>
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        val key = ModelService.PreferenceKeys.selectedWhisperModelKey
        val streamValue = value[key]
        collector.emit(streamValue)
    }
}
