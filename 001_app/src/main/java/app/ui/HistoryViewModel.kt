/*
 * Builds the state of a history screen by merging account summaries with locally recorded
 * sessions, filtering them, and publishing the result as HistoryUiState through a StateFlow. The
 * init block subscribes to workspace, auth and sync-event flows. Each relevant change calls
 * applyFilters, which cancels and relaunches the list collector in startObserving so the filters
 * are recomputed. The filters read their settings from the current state each time the list is
 * rebuilt, instead of taking them as arguments. onAction routes UI events to private handlers,
 * most of which split on guest mode and on whether a session is local-only: account sessions go
 * through the repository, while local ones go through the session store or transcription queue.
 * The detail view of the selected session is loaded under one cancellable job, which is replaced
 * whenever another session is opened.
 */
package app.ui

import ai.garvozo.feature.history.data.HistoryRepository
import ai.garvozo.feature.history.data.SummaryDto
import ai.garvozo.feature.record.upload.SystemAudioUploadQueue
import app.ui.Outcome as UiState
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.datetime.LocalDate
import kotlinx.serialization.builtins.MapSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.json.Json
import garvozo.composeapp.generated.resources.Res
import garvozo.composeapp.generated.resources.history_delete_success
import garvozo.composeapp.generated.resources.history_generate_summary_queued
import garvozo.composeapp.generated.resources.history_retry_started
import garvozo.composeapp.generated.resources.history_send_nothing
import java.text.Normalizer
import java.time.Duration
import java.time.Instant
import java.time.ZoneId
import java.util.Locale
import ui.HistoryEvent

/**
 * Most handlers look an id up through summaries(), so an action on a session does nothing until
 * the list is in Success and contains that id.
 */
class HistoryViewModel(
    internal val repository: HistoryRepository,
    private val transcriptionQueue: LocalTranscriptionQueue,
    private val workspaceRepository: WorkspaceApi,
    private val preferences: SettingsStore,
    private val audioUploadQueue: SystemAudioUploadQueue,
    private val sessionStore: TranscriptRepository,
    private val authRepository: AuthService,
    private val transcriptSender: SessionSyncManager,
) : ViewModel() {

    /**
     * Every writer goes through update, which applies the copy to the latest value, so the many
     * collectors below each change only their own fields without overwriting one another's.
     */
    private val _uiState = MutableStateFlow(HistoryUiState())
    val uiState: StateFlow<HistoryUiState> = _uiState.asStateFlow()
    /** The state as the loaders and collectors write it. */
    internal val mutableUiState: MutableStateFlow<HistoryUiState> get() = _uiState

    /**
     * Starts false and is only set by the auth collector, so until the first user emission
     * handlers behave as if the user is signed in.
     */
    private val isGuestMode = MutableStateFlow(false)
    // True while a signed-in user is present; gates "Send to Account".
    private val canSendToAccount = MutableStateFlow(false)
    private val searchQuery = MutableStateFlow<String?>(null)

    // Workspace IDs whose sessions are hidden unless they belong to the active workspace.
    private var workspaceIds: Set<String> = emptySet()

    // Session IDs that have been queued for sending to the account.
    private val sendPending = mutableMapOf<String, Boolean>()

    // Job collecting the combined session list; restarted whenever filters change.
    private var loadJob: Job? = null
    /**
     * Parent job of the detail loaders for the selected session; replaced on each selectSession
     * and cancelled on deselect.
     */
    private var summaryJob: Job? = null

    init {
        // Runs first so the list collector exists before the collectors below call applyFilters,
        // which cancels and relaunches it.
        startObserving()
        viewModelScope.launch {
            // The list follows the active workspace as the drawer switches it.
            preferences.activeWorkspaceId.distinctUntilChanged().collect { _uiState.update { s -> s.copy(activeLocalWorkspaceId = it) }; applyFilters() }
        }
        // Keep workspace IDs in sync for filterSessions().
        viewModelScope.launch {
            // A null workspace list becomes an empty set, and with no known IDs filterByWorkspace
            // hides nothing.
            preferences.workspaces.distinctUntilChanged().collect { rows ->
                workspaceIds = rows.orEmpty().mapTo(mutableSetOf()) { it.id }
                applyFilters()
            }
        }
        // Track sign-in state from the auth flows.
        viewModelScope.launch {
            // Either flow emitting re-runs the check; the event itself is discarded and only the
            // user decides the sign-in state.
            combine(
                authRepository.events,
                authRepository.user,
            ) { event, user -> event to user }
                .collect { (_, user) ->
                    val isLoggedIn = user != null
                    // Read before the overwrite so the list collector restarts only when sign-in
                    // state actually flips; since canSendToAccount starts false, a signed-out
                    // first emission causes no restart but a signed-in one does.
                    val wasLoggedIn = canSendToAccount.value
                    isGuestMode.value    = !isLoggedIn
                    canSendToAccount.value = isLoggedIn
                    if (wasLoggedIn != isLoggedIn) {
                        applyFilters()
                    }
                }
        }
        viewModelScope.launch {
            // A separate collector so the account label follows the user directly; a null user
            // gives a null label.
            authRepository.user.collect { user -> _uiState.update { it.copy(syncAccountLabel = user?.displayName) } }
        }
        viewModelScope.launch {
            // Consume sync engine events and refresh the list for each upload
            transcriptSender.events.collect { event ->
                when (event) {
                    is SessionSyncManager.SyncEvent.Sent -> {
                        // Only the first 8 characters of the session id are logged.
                        println("[HistoryVM] UI received Sent: session=${event.sessionId.take(8)}")
                        // Sent and Failed are handled alike: the pending marker set in
                        // sendToAccount is dropped and the account list is refreshed, which
                        // refreshHistory skips in guest mode.
                        sendPending.remove(event.sessionId)
                        refreshHistory()
                    }
                    is SessionSyncManager.SyncEvent.Failed -> {
                        println("[HistoryVM] UI received Failed: session=${event.sessionId.take(8)} error=${event.message}")
                        sendPending.remove(event.sessionId)
                        refreshHistory()
                    }
                }
            }
        }
    }

    /**
     * Single entry point for UI events; where telemetry is sent, it is sent before the handler
     * runs, even when that handler then turns out to be a no-op.
     */
    fun onAction(event: HistoryEvent) {
        when (event) {
            is HistoryEvent.Refresh -> {
                // The flag reflects the filter state at the moment of the refresh; the active
                // workspace is not counted as a filter.
                Telemetry.dispatchEvent("history_list_refreshed", mapOf("has_filters_applied" to hasActiveFilters()))
                refreshHistory()
            }
            is HistoryEvent.OpenDetail -> {
                Telemetry.dispatchEvent("history_item_opened", mapOf("summary_id" to event.id))
                selectSession(event.id)
            }
            is HistoryEvent.CloseDetail -> deselectSession()
            is HistoryEvent.RetryLoadDetail -> retryLoadDetail()
            is HistoryEvent.ClearMessage -> dismissMessage()
            is HistoryEvent.RetryProcessing -> {
                // Looked up first only so telemetry can carry the status; it is null when the id
                // is not in the current list.
                val summary = findSummary(event.id)
                Telemetry.dispatchEvent("retry_processing", mapOf("summary_id" to event.id, "current_status" to summary?.status))
                retryProcessing(event.id)
            }
            is HistoryEvent.GenerateSummary -> {
                val summary = findSummary(event.summaryId)
                // True only for the exact string ERROR; SUMMARY_FAILED or RETRYABLE_ERROR give
                // false here.
                val wasPreviouslyFailed = summary?.status == "ERROR"
                Telemetry.dispatchEvent("summary_generated_manually", mapOf("summary_id" to event.summaryId, "was_previously_failed" to wasPreviouslyFailed, "summary_language" to summary?.language))
                generateSummary(event.summaryId)
            }
            is HistoryEvent.RemoveItemClicked -> requestDeleteInternal(event.id)
            is HistoryEvent.ConfirmRemoveItem -> {
                // The id must be read here because deleteSession clears deletingSessionId before
                // doing anything else.
                val id = _uiState.value.deletingSessionId
                if (id != null) {
                    val summary = findSummary(id)
                    Telemetry.dispatchEvent("history_item_deleted", mapOf("summary_id" to id, "status" to summary?.status, "language" to summary?.language))
                }
                deleteSession()
            }
            is HistoryEvent.CancelRemoveItem -> dismissDelete()
            is HistoryEvent.UpdateSpeakerName -> renameSpeaker(event.speakerId, event.newName)
            is HistoryEvent.SendToAccount -> sendToAccount(event.id, event.wantSummary)
            is HistoryEvent.ToggleCalendarPicker -> toggleFavoritesOnly()
            is HistoryEvent.ApplyDateFilter -> applyDateRange(event.startDate, event.endDate)
            is HistoryEvent.ClearDateFilter -> clearDateRange()
            is HistoryEvent.StopPolling -> repository.stopPolling()
            is HistoryEvent.SelectItem -> _uiState.update { it.copy(selectedSummaryId = event.id) }
            is HistoryEvent.MoveSession -> {
                Telemetry.dispatchEvent("session_moved_workspace", mapOf("summary_id" to event.summaryId, "target_workspace_id" to event.targetWorkspaceId))
                moveToWorkspace(event.summaryId, event.targetWorkspaceId, event.targetWorkspaceName)
            }
            is HistoryEvent.ClearLastMovedSession -> clearLastMoved()
            is HistoryEvent.SetSearchQuery -> {
                Telemetry.dispatchEvent("search_query_updated", mapOf("query_length" to event.query.length))
                setSearchQuery(event.query)
            }
            is HistoryEvent.SetStatusFilter -> {
                // Buckets are sent by name together with their count.
                Telemetry.dispatchEvent("status_filter_applied", mapOf("status_buckets" to event.buckets.map { it.name }, "count" to event.buckets.size))
                _uiState.update { it.copy(selectedStatusBuckets = event.buckets) }
                applyFilters()
            }
            is HistoryEvent.SetDurationFilter -> {
                Telemetry.dispatchEvent("duration_filter_applied", mapOf("duration_bracket" to event.bucket?.name))
                _uiState.update { it.copy(selectedDurationBucket = event.bucket) }
                applyFilters()
            }
            is HistoryEvent.SetLanguageFilter -> {
                Telemetry.dispatchEvent("language_filter_applied", mapOf("language_code" to event.language))
                _uiState.update { it.copy(selectedLanguage = event.language) }
                applyFilters()
            }
            is HistoryEvent.SetFeaturesFilter -> {
                Telemetry.dispatchEvent("features_filter_applied", mapOf("features" to event.features.map { it.name }, "count" to event.features.size))
                _uiState.update { it.copy(selectedRequiredFeatures = event.features) }
                applyFilters()
            }
            is HistoryEvent.SetSentimentFilter -> {
                Telemetry.dispatchEvent("sentiment_filter_applied", mapOf("sentiment_value" to event.sentiment))
                _uiState.update { it.copy(selectedSentiment = event.sentiment) }
                applyFilters()
            }
            is HistoryEvent.SetTranscriptionModeFilter -> {
                Telemetry.dispatchEvent("transcription_mode_filter_applied", mapOf("mode" to event.mode?.label))
                _uiState.update { it.copy(selectedModeFilter = event.mode) }
                applyFilters()
            }
            is HistoryEvent.ClearAllFilters -> {
                Telemetry.dispatchEvent("all_filters_cleared")
                // All filter fields are reset in one update so applyFilters recomputes once
                // against the fully cleared state; picker visibility and the active workspace are
                // left as they are.
                _uiState.update {
                    it.copy(
                        dateRangeStart = null,
                        dateRangeEnd = null,
                        searchQuery = "",
                        selectedStatusBuckets = emptySet(),
                        selectedDurationBucket = null,
                        selectedLanguage = null,
                        selectedRequiredFeatures = emptySet(),
                        selectedSentiment = null,
                        selectedModeFilter = null,
                    )
                }
                applyFilters()
            }
        }
    }

    /**
     * Covers every user filter but not the workspace filter, which is driven by settings rather
     * than by the user on this screen.
     */
    private fun hasActiveFilters(): Boolean = with(_uiState.value) {
        searchQuery.isNotBlank() || dateRangeStart != null || dateRangeEnd != null ||
        selectedStatusBuckets.isNotEmpty() || selectedDurationBucket != null ||
        selectedLanguage != null || selectedRequiredFeatures.isNotEmpty() ||
        selectedSentiment != null || selectedModeFilter != null
    }

    /**
     * Starts repository polling at most once, and never in guest mode; the lambda is evaluated
     * whenever the repository calls it, so it sees the list as it is at that time rather than when
     * polling started.
     */
    private fun startPollingIfNeeded() {
        if (isGuestMode.value) return
        if (repository.isPolling()) return
        repository.startPolling(
            hasInFlightSummaries = { hasInFlightSummaries() },
        )
    }

    private fun hasInFlightSummaries(): Boolean {
        val list = summaries() ?: return false
        // Statuses are matched case-sensitively against IN_PROGRESS_STATUSES, and local-only
        // sessions never count; for example, one PROCESSING session with isLocalOnly null gives
        // true, but the same session with isLocalOnly true gives false.
        return list.any { it.status in IN_PROGRESS_STATUSES && it.isLocalOnly != true }
    }

    private fun retryProcessing(id: String) {
        val summary = summaries()?.find { it.id == id } ?: return
        // Uppercased before the check; isGenerating also blocks a retry while a generate or retry
        // call from this view model is still pending.
        val status = summary.status.uppercase()
        if (status in GENERATING_STATUSES || _uiState.value.isGenerating) return

        // Account branch, tried in order: re-send a failed system-audio upload, ask the server to
        // retry a RETRYABLE_ERROR summary, otherwise re-enqueue the local source for
        // transcription.
        if (!isGuestMode.value && summary.isLocalOnly != true) {
            // Only a TRANSCRIPT_ONLY mode (in any case) turns summary generation off; any other
            // mode value asks for a summary.
            val generateSummary = !summary.mode.equals("TRANSCRIPT_ONLY", ignoreCase = true)
            // A failed system-audio upload is retried through the upload queue.
            if (audioUploadQueue.failedUploads().contains(summary.localSourceId)) {
                summary.localSourceId?.let { audioUploadQueue.retryUpload(it) }
                _uiState.update {
                    it.copy(snackbarErrorMessage = ErrorMessage.ResourceMessage(Res.string.history_retry_started))
                }
                return
            }
            if (summary.status.equals("RETRYABLE_ERROR", ignoreCase = true)) {
                // Set before launching so a second tap is rejected by the guard above until the
                // call returns.
                _uiState.update { it.copy(isGenerating = true) }
                viewModelScope.launch {
                    val result = repository.retrySummary(id)
                    _uiState.update {
                        it.copy(
                            snackbarErrorMessage = when (result) {
                                is UiState.Success -> ErrorMessage.ResourceMessage(Res.string.history_retry_started)
                                is UiState.Error -> result.message
                                is UiState.Idle -> null
                            },
                            isGenerating = false,
                        )
                    }
                    // Only a successful retry refreshes the list; an error just shows its message.
                    if (result is UiState.Success) {
                        refreshHistory()
                    }
                }
                return
            }
            transcriptionQueue.enqueue(summary.localSourceId, generateSummary)
            _uiState.update {
                it.copy(snackbarErrorMessage = ErrorMessage.ResourceMessage(Res.string.history_retry_started))
            }
            return
        }

        // Guest and local-only sessions are retried only from ERROR; any other status is logged
        // and left alone.
        if (!summary.status.equals("ERROR", ignoreCase = true)) {
            println("[HistoryVM] retryProcessing: local session $id not in ERROR (status=${summary.status}) — no-op")
            return
        }
        // A local retry never requests a summary and is flagged as coming from an error.
        transcriptionQueue.enqueue(summary.localSourceId, false, fromError = true)
        _uiState.update {
            it.copy(snackbarErrorMessage = ErrorMessage.ResourceMessage(Res.string.history_retry_started))
        }
    }

    /**
     * Guards run in order: guest mode, id missing from the list, local-only session, already
     * generating; each one logs and returns without touching the state.
     */
    private fun generateSummary(summaryId: String) {
        if (isGuestMode.value) {
            println("[HistoryVM] GenerateSummary: ignored in guest mode")
            return
        }
        val summary = summaries()?.find { it.id == summaryId }
        if (summary == null) {
            println("[HistoryVM] GenerateSummary: summary $summaryId not found in list — no-op")
            return
        }
        if (summary.isLocalOnly == true) {
            println("[HistoryVM] GenerateSummary: $summaryId is a local-only session — no-op")
            return
        }
        val status = summary.status.uppercase()
        val alreadyGenerating = status in GENERATING_STATUSES || _uiState.value.isGenerating
        if (alreadyGenerating) {
            println("[HistoryVM] GenerateSummary: summary $summaryId already in flight (status=${summary.status}, isGenerating=${_uiState.value.isGenerating}) — no-op")
            return
        }

        // Set synchronously, before the launch, so the guard above rejects repeat requests at
        // once.
        _uiState.update { it.copy(isGenerating = true) }
        println("[HistoryVM] GenerateSummary: dispatching for summary $summaryId (status=${summary.status})")

        viewModelScope.launch {
            val result = repository.generateSummary(summaryId)
            println("[HistoryVM] GenerateSummary: result for $summaryId = $result")
            when (result) {
                is UiState.Success -> {
                    _uiState.update {
                        it.copy(
                            isGenerating  = false,
                            snackbarErrorMessage = ErrorMessage.ResourceMessage(Res.string.history_generate_summary_queued),
                        )
                    }
                    // The refresh call runs before polling starts; startPollingIfNeeded does
                    // nothing if polling is already running or the user is a guest.
                    repository.refreshSummaries()
                    startPollingIfNeeded()
                }
                is UiState.Error -> _uiState.update {
                    it.copy(isGenerating = false, snackbarErrorMessage = result.message)
                }
                else -> Unit
            }
        }
    }

    /**
     * Needs both a non-guest state and a signed-in user; a failing or missing getPending ends
     * silently, while a record with no segments shows a message instead.
     */
    private fun sendToAccount(id: String, wantSummary: Boolean) {
        if (isGuestMode.value) return
        if (!canSendToAccount.value) return
        viewModelScope.launch {
            val sessionRecord = runCatching { sessionStore.getPending(id) }.getOrNull() ?: return@launch
            if (sessionRecord.segments.isEmpty()) {
                _uiState.update {
                    it.copy(snackbarErrorMessage = ErrorMessage.ResourceMessage(Res.string.history_send_nothing))
                }
                return@launch
            }
            Telemetry.dispatchEvent("session_send_requested", mapOf("session_id" to id, "want_summary" to wantSummary))
            // Marks the id as pending before queueing; the marker is removed when a Sent or Failed
            // event for that id arrives, and a queueing failure is only logged.
            sendPending[id] = false
            runCatching { transcriptSender.queueSession(sessionRecord.id, wantSummary) }
                .onFailure { e ->
                    println("[HistoryVM] sendToAccount failed to queue $id: ${e.message}")
                }
        }
    }

    private fun toggleFavoritesOnly() {
        _uiState.update { it.copy(showCalendarPicker = !it.showCalendarPicker) }
    }

    /**
     * Closes the picker in the same update; a null end makes filterByDateRange treat the range as
     * the single start day.
     */
    private fun applyDateRange(start: LocalDate?, end: LocalDate?) {
        _uiState.update { it.copy(showCalendarPicker = false, dateRangeStart = start, dateRangeEnd = end) }
        applyFilters()
    }

    private fun clearDateRange() {
        _uiState.update { it.copy(showCalendarPicker = false, dateRangeStart = null, dateRangeEnd = null) }
        applyFilters()
    }

    /**
     * Filter settings are read from _uiState inside filterSessions on every emission, so
     * relaunching the collector forces a recompute with the new values.
     */
    private fun applyFilters() {
        startObserving()
    }

    private fun dismissMessage() {
        _uiState.update { it.copy(snackbarErrorMessage = null) }
    }

    /**
     * Fire-and-forget: the state is not written here, and the call is skipped entirely in guest
     * mode.
     */
    private fun refreshHistory() {
        if (isGuestMode.value) return
        viewModelScope.launch {
            repository.refreshSummaries()
        }
    }

    /**
     * Cancels the previous collector before launching a new one so only one collector writes
     * summaries at a time.
     */
    private fun startObserving() {
        loadJob?.cancel()
        loadJob = viewModelScope.launch {
            // combine emits only after each of the five flows has emitted once, so until then
            // summaries keeps its previous value; the transcript-job flow is used twice, both as a
            // plain trigger and as an input to the local list.
            combine(
                repository.observeSummaries(),
                transcriptionQueue.observeTranscripts(),
                transcriptionQueue.observeTranscripts().let { jobs ->
                    combine(sessionStore.observePending(), jobs) { records, queued ->
                        SessionMapper.buildSummaries(records, queued, AppDirs.getRecordingsDir())
                    }
                },
                isGuestMode,
                searchQuery,
            ) { remote, _, local, guest, _ ->
                val items = if (guest) local else local + remote
                // Filters use whatever settings are in _uiState at the moment of this emission.
                filterSessions(items)
            }
                .collect { filteredValues ->
                    _uiState.update { it.copy(summaries = UiState.Success(filteredValues)) }
                }
        }
    }

    /**
     * Signed-in users opening an account session get live repository observers; guests and
     * local-only sessions get one read from the local store.
     */
    private fun selectSession(id: String) {
        // An id not in the current list counts as not local-only, so a signed-in user is sent down
        // the account path.
        val isLocalOnly = findSummary(id)?.isLocalOnly == true
        if (!isGuestMode.value && !isLocalOnly) {
            // Cancelling the previous detail job stops its five collectors from writing another
            // session's data into the state.
            summaryJob?.cancel()
            // Detail fields are reset to Idle before the new loaders start, so data from the
            // previously shown session is not displayed under the new id.
            _uiState.update {
                it.copy(
                    selectedSummaryId = id,
                    summary        = UiState.Idle,
                    documents      = UiState.Idle,
                    liveContexts   = UiState.Idle,
                    keywordMatches = UiState.Idle,
                    isDetailsLoading = true,
                )
            }
            // The five observers run as children of one job, so a single cancel stops them all.
            summaryJob = viewModelScope.launch {
                // isDetailsLoading follows the summary result: it stays true while the result is
                // Idle and turns false on Success or Error.
                launch { repository.observeSummary(id).collect { result -> _uiState.update { it.copy(summary = result, isDetailsLoading = result is UiState.Idle) } } }
                launch { repository.observeDocuments(id).collect { result -> _uiState.update { it.copy(documents = result) } } }
                launch { repository.observeLiveContexts(id).collect { result -> _uiState.update { it.copy(liveContexts = result) } } }
                launch { repository.observeTranscript(id).collect { result -> _uiState.update { it.copy(transcript = result) } } }
                // The loader receives this child coroutine's scope, so cancelling summaryJob also
                // cancels its work.
                launch { KeywordMatchLoader(this@HistoryViewModel, id).runInScope(this) }
            }
            return
        }

        // Local-only and guest sessions are read from the local store.
        summaryJob?.cancel()
        // Documents, live contexts and keyword matches are set to empty Success lists, so those
        // panes show no items rather than a loading state.
        _uiState.update {
            it.copy(
                selectedSummaryId = id,
                summary        = UiState.Idle,
                documents      = UiState.Success(emptyList()),
                liveContexts   = UiState.Success(emptyList()),
                keywordMatches = UiState.Success(emptyList()),
                transcript     = UiState.Idle,
                isDetailsLoading = true,
            )
        }

        summaryJob = viewModelScope.launch {
            // A single read, not an observer, so later changes to the record do not update the
            // open detail.
            val sessionRecord = sessionStore.getPending(id)
            if (sessionRecord != null) {
                _uiState.update {
                    it.copy(
                        summary = UiState.Success(SessionMapper.toSummaryDto(sessionRecord)),
                        isDetailsLoading = false,
                        transcript = UiState.Success(sessionRecord.segments),
                    )
                }
            } else {
                _uiState.update {
                    it.copy(
                        summary = UiState.Error(ErrorMessage.DynamicMessage("Session not found")),
                    )
                }
            }
        }
    }

    /**
     * Re-runs selectSession for the stored id, which cancels the old detail job first; this does
     * nothing when no session is selected.
     */
    private fun retryLoadDetail() {
        val id = _uiState.value.selectedSummaryId ?: return
        selectSession(id)
    }

    /**
     * Only the selection, summary and loading flag are reset; documents, contexts and transcript
     * keep their last values until the next selection.
     */
    private fun deselectSession() {
        summaryJob?.cancel()
        summaryJob = null
        _uiState.update { it.copy(selectedSummaryId = null, summary = UiState.Idle, isDetailsLoading = false) }
    }

    private fun requestDeleteInternal(id: String) {
        _uiState.update {
            it.copy(
                deletingSessionId = id,
                isDeleteDialogShowing = true,
            )
        }
    }

    private fun dismissDelete() {
        _uiState.update {
            it.copy(
                deletingSessionId = null,
                isDeleteDialogShowing = false,
            )
        }
    }

    /**
     * The dialog state is cleared first, then any transcription job for the session's local source
     * is cancelled, before the deletion itself.
     */
    private fun deleteSession() {
        val id = _uiState.value.deletingSessionId ?: return
        _uiState.update {
            it.copy(
                deletingSessionId = null,
                isDeleteDialogShowing = false,
            )
        }
        // Snapshot taken before the deletion; the success branch rebuilds the list from this
        // snapshot, not from the state at that moment.
        val currentSummaries = summaries() ?: emptyList()
        val summary = currentSummaries.find { it.id == id }
        summary?.localSourceId?.let { transcriptionQueue.cancel(it) }

        // A summary that is not in the list counts as not local-only here, so a signed-in user
        // deletes it through the repository.
        if (!isGuestMode.value && summary?.isLocalOnly != true) {
            viewModelScope.launch {
                repository.deleteSummary(id).collect { result ->
                    when (result) {
                        is UiState.Success -> _uiState.update {
                            it.copy(
                                summaries = UiState.Success(filterSessions(currentSummaries.filter { s -> s.id != id })),
                                snackbarErrorMessage = ErrorMessage.ResourceMessage(Res.string.history_delete_success),
                            )
                        }
                        is UiState.Error -> _uiState.update { it.copy(snackbarErrorMessage = result.message) }
                        else -> Unit
                    }
                }
            }
            return
        }

        viewModelScope.launch {
            // Local path: isDeleting is cleared on both outcomes, and an exception without a
            // message is shown as "delete failed".
            runCatching { sessionStore.discardPending(id) }
                .onSuccess { _ ->
                    _uiState.update {
                        it.copy(
                            snackbarErrorMessage = ErrorMessage.ResourceMessage(Res.string.history_delete_success),
                            isDeleting = false,
                        )
                    }
                }
                .onFailure { t ->
                    _uiState.update {
                        it.copy(
                            snackbarErrorMessage = ErrorMessage.DynamicMessage(t.message ?: "delete failed"),
                            isDeleting = false,
                        )
                    }
                }
        }
    }

    /**
     * An unchanged query returns early, so typing the same text again does not restart the list
     * collector.
     */
    private fun setSearchQuery(query: String) {
        if (query == _uiState.value.searchQuery) return
        _uiState.update { it.copy(searchQuery = query) }
        applyFilters()
    }

    /**
     * Skips local-only sessions and moves to the same workspace; the source workspace falls back
     * to the active one when the session has none.
     */
    private fun moveToWorkspace(summaryId: String, targetWorkspaceId: String, targetWorkspaceName: String) {
        val list = summaries() ?: return
        val summary = list.find { it.id == summaryId } ?: return
        if (summary.isLocalOnly == true) return
        val fromId = summary.workspaceId ?: _uiState.value.activeLocalWorkspaceId ?: return
        if (fromId == targetWorkspaceId) return

        // Patch in-memory immediately so the UI is instant
        val current = list.map {
            if (it.id != summaryId) it else it.copy(workspaceId = targetWorkspaceId)
        }
        _uiState.update { it.copy(
            summaries = UiState.Success(filterSessions(current)),
            lastMovedSession = MovedSession(summaryId, targetWorkspaceId, targetWorkspaceName),
        ) }

        viewModelScope.launch {
            // Success refreshes from the account; Error restores the original list, re-filtered,
            // and shows the message; any other result is ignored.
            workspaceRepository.moveSession(summaryId, targetWorkspaceId).collect { result ->
                // The account's list then carries the new workspace, so the list keeps following the active one.
                if (result is UiState.Success) refreshHistory()
                if (result is UiState.Error) {
                    _uiState.update {
                        it.copy(
                            summaries = UiState.Success(filterSessions(list)),
                            snackbarErrorMessage = result.message,
                        )
                    }
                }
            }
        }
    }

    /**
     * Works only while the detail summary is a loaded SummaryDto; speaker ids are stored as string
     * keys, and only the detail view is patched, not the list entry.
     */
    private fun renameSpeaker(speakerId: Int, newName: String) {
        val current = (_uiState.value.summary as? UiState.Success)?.data as? SummaryDto ?: return
        val updatedNames = current.speakerNames.toMutableMap()
        updatedNames[speakerId.toString()] = newName
        val updated = current.copy(speakerNames = updatedNames)
        _uiState.update { it.copy(summary = UiState.Success(updated)) }
        if (!isGuestMode.value && current.isLocalOnly != true) {
            viewModelScope.launch {
                // Names are sent as a JSON object of strings, e.g. speaker 2 renamed to Host gives
                // {"2":"Host"}; the flow is collected only to run the call, and its results are
                // ignored.
                repository.updateSpeakers(
                    current.id,
                    Json.encodeToString(
                        MapSerializer(String.serializer(), String.serializer()),
                        updatedNames,
                    ),
                ).collect { }
            }
            return
        }
        viewModelScope.launch {
            // Failures of the local metadata write are caught and discarded.
            runCatching { sessionStore.updateMetadata(current.id, updatedNames) }
        }
    }

    private fun findSummary(id: String): SummaryDto? =
        summaries()?.find { it.id == id }

    /**
     * Null while the list is loading or failed, which turns every handler that depends on it into
     * a no-op.
     */
    private fun summaries(): List<SummaryDto>? =
        (_uiState.value.summaries as? UiState.Success)?.data

    // ---- filters ----

    private fun toStatusBucket(summary: SummaryDto): ProcessingState = when {
        // COMPLETED maps to COMPLETED and the three failure statuses map to ERROR, ignoring case;
        // anything else, unknown values included, counts as PROCESSING, e.g. RETRYING.
        summary.status.equals("COMPLETED", ignoreCase = true) -> ProcessingState.COMPLETED
        summary.status.equals("ERROR", ignoreCase = true) -> ProcessingState.ERROR
        summary.status.equals("SUMMARY_FAILED", ignoreCase = true) -> ProcessingState.ERROR
        summary.status.equals("RETRYABLE_ERROR", ignoreCase = true) -> ProcessingState.ERROR
        else -> ProcessingState.PROCESSING
    }

    /**
     * Gives null when either timestamp is missing or not an ISO-8601 instant; minutes are
     * truncated, so 10:00:00Z to 10:59:59Z gives 59, and a completion before the start gives a
     * negative value.
     */
    private fun durationMinutes(summary: SummaryDto): Long? {
        val started = summary.startedAt ?: return null
        val completed = summary.completedAt ?: return null
        return try {
            Duration.between(Instant.parse(started), Instant.parse(completed))
                .toMinutes()
        } catch (_: Throwable) {
            null
        }
    }

    /**
     * HAS_SUMMARY needs non-blank text and a mode other than TRANSCRIPT_ONLY; HAS_TRANSCRIPT
     * accepts either remote text or the local-transcript flag.
     */
    private fun matchesFeature(summary: SummaryDto, flag: ContentFlag): Boolean = when (flag) {
        ContentFlag.HAS_SUMMARY -> !summary.summary.isNullOrBlank() && !summary.mode.equals("TRANSCRIPT_ONLY", ignoreCase = true)
        ContentFlag.HAS_TRANSCRIPT -> !summary.transcript.isNullOrBlank() || summary.hasLocalTranscript == true
        ContentFlag.HAS_DOCUMENTS -> summary.docCount > 0
        ContentFlag.HAS_LIVE_CONTEXT -> summary.contextCount > 0
    }

    /**
     * NFD splits accented letters into a base letter plus combining marks, which the regex strips
     * before root-locale lowercasing, so "Café" becomes "cafe".
     */
    private fun normalizeText(text: String): String {
        val nfd = Normalizer.normalize(text, Normalizer.Form.NFD)
        return DIACRITICS_REGEX.replace(nfd, "").lowercase(Locale.ROOT)
    }

    /**
     * Expects an already normalized query and does a substring match on the title, the summary
     * text and each topic title; null values never match.
     */
    private fun matchesQuery(summary: SummaryDto, query: String): Boolean {
        val values = listOf(
            summary.title,
            summary.summary,
        ) + summary.topics.map { it.title }
        return values.any { value ->
            value != null && normalizeText(value).contains(query)
        }
    }

    /**
     * Every step is a plain predicate over the same state, so the result does not depend on the
     * order; the order only changes how many items later steps have to check.
     */
    private fun filterSessions(source: List<SummaryDto>): List<SummaryDto> =
        source
            .filterByWorkspace()
            .filterByDateRange()
            .filterByStatusBuckets()
            .filterByDuration()
            .filterByLanguage()
            .filterByRequiredFeatures()
            .filterBySentiment()
            .filterByMode()
            .filterBySearch()

    private fun List<SummaryDto>.filterBySearch(): List<SummaryDto> {
        // Surrounding whitespace is trimmed, and a blank query disables the search filter.
        val query = _uiState.value.searchQuery.trim()
        if (query.isEmpty()) return this
        val q = normalizeText(query)
        return filter { matchesQuery(it, q) }
    }

    private fun List<SummaryDto>.filterByStatusBuckets(): List<SummaryDto> {
        val buckets = _uiState.value.selectedStatusBuckets
        // An empty set means no status filter; otherwise a session passes if its bucket is any of
        // the selected ones.
        if (buckets.isEmpty()) return this
        return filter { toStatusBucket(it) in buckets }
    }

    private fun List<SummaryDto>.filterByDuration(): List<SummaryDto> {
        val bracket = _uiState.value.selectedDurationBucket ?: return this
        return filter { summary ->
            val minutes = durationMinutes(summary) ?: return@filter false
            // The minimum is inclusive and the maximum exclusive, e.g. for 15 to 30 a 30-minute
            // session is left out; a null maximum means no upper bound, and sessions without a
            // duration are dropped.
            minutes >= bracket.minMinutes &&
                (bracket.maxMinutes == null || minutes < bracket.maxMinutes!!)
        }
    }

    private fun List<SummaryDto>.filterByRequiredFeatures(): List<SummaryDto> {
        val features = _uiState.value.selectedRequiredFeatures
        if (features.isEmpty()) return this
        // Features combine with AND: a session must match every selected flag.
        return filter { summary -> features.all { flag -> matchesFeature(summary, flag) } }
    }

    private fun List<SummaryDto>.filterByLanguage(): List<SummaryDto> {
        val language = _uiState.value.selectedLanguage ?: return this
        val normalized = language.trim().lowercase(Locale.ROOT)
        // The language is matched against tags after trimming and lowercasing both sides, so "EN "
        // matches the tag "en".
        return filter { s ->
            s.tags.any { it.trim().lowercase(Locale.ROOT) == normalized }
        }
    }

    private fun List<SummaryDto>.filterBySentiment(): List<SummaryDto> {
        val sentiment = _uiState.value.selectedSentiment ?: return this
        // Compared after trimming and ignoring case; sessions with no sentiment never pass this
        // filter.
        return filter { s -> s.sentiment?.trim().equals(sentiment, ignoreCase = true) }
    }

    private fun List<SummaryDto>.filterByMode(): List<SummaryDto> {
        val mode = _uiState.value.selectedModeFilter ?: return this
        // The session's transcription mode is compared, trimmed and ignoring case, with the
        // selected mode's label.
        return filter { s -> s.transcriptionMode?.trim().equals(mode.label, ignoreCase = true) }
    }

    private fun List<SummaryDto>.filterByWorkspace(): List<SummaryDto> {
        val activeId = _uiState.value.activeLocalWorkspaceId ?: return this
        val knownWorkspaceIds = workspaceIds
        // With active workspace A and known IDs {A, B}: sessions with no workspace or with A are
        // shown, B is hidden, and an unknown ID C is shown; with no active ID nothing is filtered.
        return filter { summary ->
            val wsId = summary.workspaceId
            when {
                wsId == null -> true
                wsId == activeId -> true
                wsId in knownWorkspaceIds -> false
                else -> true
            }
        }
    }

    private fun List<SummaryDto>.filterByDateRange(): List<SummaryDto> {
        val start = _uiState.value.dateRangeStart ?: return this
        // A missing end makes it a one-day range; both ends are inclusive, and startedAt wins over
        // createdAt.
        val end = _uiState.value.dateRangeEnd ?: start
        return filter { summary ->
            val timestamp = summary.startedAt ?: summary.createdAt
            try {
                // The date is taken in the device's time zone, so an instant late in the UTC
                // evening can fall on the next local day east of UTC.
                val date = Instant.parse(timestamp).atZone(ZoneId.systemDefault()).toLocalDate()
                val sessionDate = LocalDate(
                    date.year, date.monthValue, date.dayOfMonth
                )
                sessionDate in start..end
            } catch (_: Throwable) {
                // Sessions whose timestamp cannot be parsed are kept, not dropped.
                true
            }
        }
    }

    private fun clearLastMoved() {
        // Clears the marker that moveToWorkspace sets for the last moved session.
        _uiState.update { it.copy(lastMovedSession = null) }
    }

    companion object {
        /**
         * Matched case-sensitively by hasInFlightSummaries to decide whether polling should
         * continue.
         */
        private val IN_PROGRESS_STATUSES = setOf(
            "RECORDING",
            "PROCESSING",
            "TRANSCRIBING_LOCAL",
            "DIARIZING_LOCAL",
            "UPLOADING_TRANSCRIPT",
            "UPLOADING_AUDIO",
            "TRANSCRIBING_CLOUD",
            "SUMMARY_QUEUED",
            "GENERATING_SUMMARY",
            "RETRYING",
            "OPEN",
        )
        /**
         * Matched after uppercasing; these statuses block both retryProcessing and
         * generateSummary.
         */
        private val GENERATING_STATUSES = setOf("SUMMARY_QUEUED", "GENERATING_SUMMARY", "RETRYING")
        /**
         * The Unicode combining diacritical marks block, left behind by NFD decomposition in
         * normalizeText.
         */
        private val DIACRITICS_REGEX = Regex("[\\u0300-\\u036f]")
    }
}
