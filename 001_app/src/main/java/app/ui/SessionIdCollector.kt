/*
 * Copies each emitted id into the view model's sessionLabel, replacing the previous value.
 */
package app.ui

import kotlinx.coroutines.flow.FlowCollector

class SessionIdCollector(
    private val viewModel: RecordingViewModel,
) : FlowCollector<String> {
    override suspend fun emit(id: String) {
        viewModel.sessionLabel = id
    }
}
