/*
 * Suspending edit block that writes the boolean under the preference key trialOfferSeenKey builds
 * from the stored key string.
 */
package app.ui

import androidx.datastore.preferences.core.MutablePreferences

internal class BooleanPrefWriter(
	private val key: String,
	private val value: Boolean,
) : suspend (MutablePreferences) -> Unit {
	override suspend fun invoke(preferences: MutablePreferences) {
		val key = ModelService.PreferenceKeys.trialOfferSeenKey(this.key)
		preferences.set(key, this.value)
	}
}
