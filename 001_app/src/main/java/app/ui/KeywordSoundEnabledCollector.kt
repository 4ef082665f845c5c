/*
 * Reads the keyword-sound flag from each preferences snapshot and forwards it downstream.
 */
package app.ui

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

internal class KeywordSoundEnabledCollector(
	private val collector: FlowCollector<Boolean>
) : FlowCollector<Preferences> {
	override suspend fun emit(value: Preferences) {
		val key = ModelService.PreferenceKeys.keywordSoundEnabledKey
		val value = value[key]
		// An absent key yields true, so an unset flag counts as enabled.
		collector.emit(value ?: true)
	}
}
