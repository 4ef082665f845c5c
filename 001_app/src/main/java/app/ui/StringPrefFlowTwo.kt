/*
 * On each collect, routes the source through StringPrefFlowTwoCollector, so each preferences
 * snapshot yields the context summary language string, or null when unset.
 */
package app.ui

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class StringPrefFlowTwo(
	private val source: Flow<Preferences>
) : Flow<String?> {
	override suspend fun collect(collector: FlowCollector<String?>) {
		val flowContextSummary = StringPrefFlowTwoCollector<String>(collector = collector)
		source.collect(flowContextSummary)
	}
}
