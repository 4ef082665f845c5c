package ui

import app.ui.ContentFlag
import app.ui.ProcessingState
import app.ui.StorageLocation
import app.ui.SummaryLength
import kotlinx.datetime.LocalDate

/**
 * User events for the History screen.
 */
sealed class HistoryEvent {

    /**
     * Reload the history list.
     */
    data object Refresh : HistoryEvent()

    /**
     * Open the detail pane for an item.
     *
     * @property id ID of the item to show details for
     */
    data class OpenDetail(val id: String) : HistoryEvent()

    /**
     * Close the detail panel.
     */
    data object CloseDetail : HistoryEvent()

    /**
     * Request removal of a specific item.
     *
     * @property id ID of the item requested for removal
     */
    data class RemoveItemClicked(val id: String) : HistoryEvent()

    /**
     * User confirmed the remove action.
     */
    data object ConfirmRemoveItem : HistoryEvent()

    /**
     * User cancelled the pending removal.
     */
    data object CancelRemoveItem : HistoryEvent()

    /**
     * Update a speaker's display name.
     *
     * @property speakerId The speaker identifier
     * @property newName The new display name
     */
    data class UpdateSpeakerName(val speakerId: Int, val newName: String) : HistoryEvent()

    /**
     * Retry loading detail data after a failed attempt.
     */
    data object RetryLoadDetail : HistoryEvent()

    /**
     * Dismiss the currently shown message.
     */
    data object ClearMessage : HistoryEvent()

    /**
     * Retry processing for a session.
     *
     * @property id ID of the session to retry
     */
    data class RetryProcessing(val id: String) : HistoryEvent()

    /**
     * Generate a summary.
     *
     * @property summaryId ID of the summary to generate
     */
    data class GenerateSummary(val summaryId: String) : HistoryEvent()

    /**
     * Send a recording to the user's account.
     *
     * @property id ID of the recording to send
     * @property wantSummary Whether a summary is requested as well
     */
    data class SendToAccount(val id: String, val wantSummary: Boolean = false) : HistoryEvent()

    /**
     * Toggle the calendar date picker.
     */
    data object ToggleCalendarPicker : HistoryEvent()

    /**
     * Apply a date range filter to the history list.
     *
     * @property startDate start of the range, or null for none
     * @property endDate end of the range, or null for none
     */
    data class ApplyDateFilter(val startDate: LocalDate?, val endDate: LocalDate?) : HistoryEvent()

    /**
     * Clear the date range filter.
     */
    data object ClearDateFilter : HistoryEvent()

    /**
     * Stop background polling.
     */
    data object StopPolling : HistoryEvent()

    /**
     * Select an item in the history list to show its details.
     *
     * @property id ID of the item to select
     */
    data class SelectItem(val id: String) : HistoryEvent()

    /**
     * Move a session to a different workspace.
     *
     * @property summaryId ID of the summary to move (Session ID)
     * @property targetWorkspaceId Destination workspace ID
     * @property targetWorkspaceName Destination workspace display name
     */
    data class MoveSession(
        val summaryId: String,
        val targetWorkspaceId: String,
        val targetWorkspaceName: String
    ) : HistoryEvent()

    /**
     * Clear the last moved session state.
     */
    data object ClearLastMovedSession : HistoryEvent()

    /**
     * Set the search query for filtering history items.
     *
     * @property query The search text to filter by
     */
    data class SetSearchQuery(val query: String) : HistoryEvent()

    /**
     * Set the processing status filter. A set is carried rather than one value, so several states
     * can be chosen at once. The whole selection travels in one event.
     */
    data class SetStatusFilter(val buckets: Set<ProcessingState>) : HistoryEvent()
    /**
     * Set the duration filter. The bucket is nullable, so the event can carry either one length
     * bucket or no bucket at all.
     */
    data class SetDurationFilter(val bucket: SummaryLength?) : HistoryEvent()
    /**
     * Set the language filter. The language is a free string and may be null, so the event carries
     * one language or none.
     */
    data class SetLanguageFilter(val language: String?) : HistoryEvent()
    /**
     * Set the features filter. Like the status filter, it takes a set, so any number of content
     * flags, including none, can be sent together.
     */
    data class SetFeaturesFilter(val features: Set<ContentFlag>) : HistoryEvent()
    /**
     * Set the sentiment filter. The sentiment is a nullable string, carrying one value or none.
     */
    data class SetSentimentFilter(val sentiment: String?) : HistoryEvent()
    /**
     * Set the transcription mode filter. The mode is a nullable storage location, so one location
     * or none can be chosen.
     */
    data class SetTranscriptionModeFilter(val mode: StorageLocation?) : HistoryEvent()
    /**
     * Clear every filter at once. Unlike the single-filter events above, this carries no data.
     */
    data object ClearAllFilters : HistoryEvent()
}
