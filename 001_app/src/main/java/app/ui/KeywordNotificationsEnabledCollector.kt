/*
 * Reads the keyword-notifications flag from each preferences snapshot and forwards it downstream.
 */
package app.ui

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

internal class KeywordNotificationsEnabledCollector(
	private val collector: FlowCollector<Boolean>
) : FlowCollector<Preferences> {
	override suspend fun emit(value: Preferences) {
		val key = ModelService.PreferenceKeys.keywordNotificationsEnabledKey
		val value = value[key]
		// An absent key yields true, so an unset flag counts as enabled.
		collector.emit(value ?: true)
	}
}
