/*
 * On each collect, wraps the caller's collector in KeywordSoundEnabledCollector and collects the
 * source, so one flag goes out per preferences snapshot.
 */
package app.ui

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class KeywordSoundEnabledFlow(
	private val source: Flow<Preferences>
) : Flow<Boolean> {
	override suspend fun collect(collector: FlowCollector<Boolean>) {
		val flowSoundEnabled = KeywordSoundEnabledCollector(collector = collector)
		source.collect(flowSoundEnabled)
	}
}
