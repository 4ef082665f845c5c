package app.ui

import ai.garvozo.TranscriptSegmentDto
import ai.garvozo.feature.documents.data.DocumentDto
import ai.garvozo.feature.history.data.HistoryRepository
import ai.garvozo.feature.history.data.PartialSummaryDto
import ai.garvozo.feature.history.data.SummaryDto
import kotlinx.datetime.LocalDate

/** What the History screen shows: the filtered list, the open session's detail, dialogs and filters. */
data class HistoryUiState(
    val summaries: Outcome<List<SummaryDto>> = Outcome.Idle,
    val selectedSummaryId: String? = null,
    val summary: Outcome<SummaryDto> = Outcome.Idle,
    val documents: Outcome<List<DocumentDto>> = Outcome.Idle,
    val liveContexts: Outcome<List<PartialSummaryDto>> = Outcome.Idle,
    val transcript: Outcome<List<TranscriptSegmentDto>> = Outcome.Idle,
    val keywordMatches: Outcome<List<HistoryRepository.KeywordMatchDto>> = Outcome.Idle,
    val isDetailsLoading: Boolean = false,
    val deletingSessionId: String? = null,
    val isDeleteDialogShowing: Boolean = false,
    val isDeleting: Boolean = false,
    val isGenerating: Boolean = false,
    val snackbarErrorMessage: ErrorMessage? = null,
    val lastMovedSession: MovedSession? = null,
    val activeLocalWorkspaceId: String? = null,
    val syncAccountLabel: String? = null,
    val showCalendarPicker: Boolean = false,
    val searchQuery: String = "",
    val dateRangeStart: LocalDate? = null,
    val dateRangeEnd: LocalDate? = null,
    val selectedStatusBuckets: Set<ProcessingState> = emptySet(),
    val selectedDurationBucket: SummaryLength? = null,
    val selectedLanguage: String? = null,
    val selectedRequiredFeatures: Set<ContentFlag> = emptySet(),
    val selectedSentiment: String? = null,
    val selectedModeFilter: StorageLocation? = null,
)
