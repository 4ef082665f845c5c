package app.ui

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

/**
 * Adapts preference snapshots to the onboarding flag; unlike the keyword collectors, a missing key
 * maps to false.
 */
internal class OnboardingCompletedCollector(
	private val collector: FlowCollector<Boolean>
) : FlowCollector<Preferences> {
	/**
	 * Each snapshot emits, so repeats of the same boolean reach the downstream collector too.
	 */
	override suspend fun emit(value: Preferences) {
		val key = ModelService.PreferenceKeys.onboardingCompletedKey
		val value = value[key]
		// An absent key yields false, so an unset flag counts as disabled.
		collector.emit(value ?: false)
	}
}
