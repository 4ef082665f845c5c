/*
 * On each collect, wraps the caller's collector in KeywordNotificationsEnabledCollector and
 * collects the source, so one flag goes out per preferences snapshot.
 */
package app.ui

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class KeywordNotificationsEnabledFlow(
	private val source: Flow<Preferences>
) : Flow<Boolean> {
	override suspend fun collect(collector: FlowCollector<Boolean>) {
		val flowNotifications = KeywordNotificationsEnabledCollector(collector = collector)
		source.collect(flowNotifications)
	}
}
