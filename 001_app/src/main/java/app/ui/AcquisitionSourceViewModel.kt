package app.ui

import androidx.lifecycle.ViewModel
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

/**
 * Drives the optional "How did you hear about us?" screen.
 *
 * This ViewModel tracks the user's [AcquisitionSourceState.selected] source and the free-text
 * [AcquisitionSourceState.detail], and emits a [SurveyEvent.Done] when the user submits or opts to skip.
 *
 * ## Usage
 * 1. Bind [state] in the composable UI layer to react to answer changes.
 * 2. Call [onAction] when the user selects a source, edits the detail text, submits, or skips.
 * 3. Collect [events] and leave the screen when [SurveyEvent.Done] is received.
 */
class AcquisitionSourceViewModel : ViewModel() {

    /**
     * Every change goes through update, so each action's copy is applied atomically.
     */
    private val mutableState = MutableStateFlow(AcquisitionSourceState())

    /**
     * Observable snapshot of the screen. Emits a new [AcquisitionSourceState] whenever the selected source or
     * detail text changes.
     */
    val state: StateFlow<AcquisitionSourceState> = mutableState.asStateFlow()

    /**
     * With DROP_OLDEST, trySend never fails for lack of room; if no one is collecting, older Done
     * events are discarded rather than the sender blocking.
     */
    private val eventChannel = Channel<SurveyEvent>(Channel.BUFFERED, BufferOverflow.DROP_OLDEST)

    /**
     * One-shot stream of UI side effects. Emits [SurveyEvent.Done] when the user submits or skips the
     * survey, signalling the UI layer to navigate away from this screen.
     */
    val events: Flow<SurveyEvent> = eventChannel.receiveAsFlow()

    /**
     * Processes a user-initiated [SurveyAction].
     *
     * - [SurveyAction.SelectSource]: records the chosen [AcquisitionSource] and clears any
     *   previously entered free-text detail.
     * - [SurveyAction.DetailChanged]: updates the free-text detail field.
     * - [SurveyAction.Submit]: if a source is selected, sends the answer to Telemetry and emits [SurveyEvent.Done].
     * - [SurveyAction.Skip]: records the answer as skipped and emits [SurveyEvent.Done].
     */
    fun onAction(action: SurveyAction) {
        when (action) {
            is SurveyAction.SelectSource -> mutableState.update {
                // Detail is cleared on every selection, even when the same source is picked again.
                it.copy(selected = action.source, detail = "")
            }

            is SurveyAction.DetailChanged -> mutableState.update {
                it.copy(detail = action.text)
            }

            // Submit leaves the state untouched, so a second Submit sends telemetry and Done
            // again.
            SurveyAction.Submit -> submit()

            SurveyAction.Skip -> {
                // Skip sends "skipped" as the source with no detail, whatever is currently
                // selected.
                Telemetry.dispatchEvent(
                    "acquisition_source_answered",
                    mapOf("source" to "skipped")
                )
                eventChannel.trySend(SurveyEvent.Done)
            }
        }
    }

    // Extracts the current state to send the user's answer to telemetry; does nothing until a source is selected.
    private fun submit() {
        // Without a selection this returns before any telemetry or Done event.
        val source = mutableState.value.selected ?: return
        // Whitespace-only detail becomes null, so "  " and "" are recorded alike.
        val detail = mutableState.value.detail.trim().ifEmpty { null }
        Telemetry.dispatchEvent(
            "acquisition_source_answered",
            mapOf("source" to source.key, "detail" to detail)
        )
        eventChannel.trySend(SurveyEvent.Done)
    }

}
