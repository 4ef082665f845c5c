/*
 * Forwards the stored last-update-check value from every preferences snapshot as is. The value is
 * null while the key is unset.
 */
package app.ui

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class PrefLongMapper(
    private val collector: FlowCollector<Long?>,
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        collector.emit(value[PreferenceKeys.lastUpdateCheckAtKey])
    }
}
