/*
 * Forwards the string stored under contextSummaryLanguageKey from each preferences snapshot,
 * passing null downstream when the key is absent.
 */
package app.ui

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

internal class StringPrefFlowTwoCollector<T>(
	private val collector: FlowCollector<String?>
) : FlowCollector<Preferences> {
	override suspend fun emit(value: Preferences) {
		val key = ModelService.PreferenceKeys.contextSummaryLanguageKey
		val streamValue = value[key]
		collector.emit(streamValue)
	}
}
