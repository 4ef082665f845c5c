package app.ui

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update

/**
 * Calls [withDefaults] on the state when the emitted boolean is true; otherwise sets `isGuestMode` to false.
 */
class BooleanStateCollector(
    private val viewModel: RecordingViewModel,
) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        // update may rerun this lambda under contention, so it must stay side-effect free.
        viewModel.uiState.update { state ->
            if (value) state.withDefaults() else state.copy(isGuestMode = false)
        }
    }
}
