/*
 * On each collect, routes the source through StringPrefFlowOneCollector, so each preferences
 * snapshot yields the selected Whisper model string, or null when unset.
 */
package app.ui

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class StringPrefFlowOne(
	private val source: Flow<Preferences>
) : Flow<String?> {
	override suspend fun collect(collector: FlowCollector<String?>) {
		val flowWhisperModel = StringPrefFlowOneCollector<String>(collector = collector)
		source.collect(flowWhisperModel)
	}
}
