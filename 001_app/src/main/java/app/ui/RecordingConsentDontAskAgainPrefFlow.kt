/*
 * Exposes the recording consent don't-ask-again choice as a cold Boolean flow: each collection
 * subscribes to the preferences source through a new mapper.
 */
package app.ui

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class RecordingConsentDontAskAgainPrefFlow(
    private val source: Flow<Preferences>,
) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        source.collect(RecordingConsentDontAskAgainPrefMapper(collector))
    }
}
