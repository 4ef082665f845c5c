/*
 * Exposes the last update check time as a cold nullable Long flow, wrapping each collector in a
 * new mapper.
 */
package app.ui

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class PrefLongFlow(
    private val source: Flow<Preferences>,
) : Flow<Long?> {
    override suspend fun collect(collector: FlowCollector<Long?>) {
        source.collect(PrefLongMapper(collector))
    }
}
