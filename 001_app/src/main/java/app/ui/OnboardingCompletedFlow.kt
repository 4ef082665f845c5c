/*
 * On each collect, routes the source through OnboardingCompletedCollector, so one onboarding flag,
 * false when unset, goes out per preferences snapshot.
 */
package app.ui

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class OnboardingCompletedFlow(
	private val source: Flow<Preferences>
) : Flow<Boolean> {
	override suspend fun collect(collector: FlowCollector<Boolean>) {
		val flowOnboarding = OnboardingCompletedCollector(collector = collector)
		source.collect(flowOnboarding)
	}
}
