/*
 * Copies each emitted transcript-segment outcome into the view model's UI state, replacing only
 * the transcriptSegments field.
 */
package app.ui

import ai.garvozo.TranscriptSegmentDto
import kotlinx.coroutines.flow.FlowCollector

internal class TranscriptSegmentCollector(private val viewModel: HistoryViewModel) : FlowCollector<Outcome<List<TranscriptSegmentDto>>> {
    override suspend fun emit(value: Outcome<List<TranscriptSegmentDto>>) {
        viewModel.mutableUiState.value = viewModel.mutableUiState.value.copy(transcriptSegments = value)
    }
}
