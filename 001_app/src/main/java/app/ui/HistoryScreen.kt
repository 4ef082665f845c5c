/*
 * Builds the History screen from HistoryViewModel.uiState and routes every user action back
 * through onAction as a HistoryEvent. The left column holds search, filters and the session list.
 * A right-hand SessionDetail appears whenever selectedSummaryId is set. Its tabs switch between
 * summary, transcript, timeline, documents, chat and export, with the tour overlay able to drive
 * the tab choice. Error messages go through one snackbar and are cleared in the model once shown.
 * The date picker and the delete confirmation are shown purely from state flags.
 */
package app.ui

import ai.garvozo.feature.history.data.HistoryRepository
import ai.garvozo.feature.history.data.SummaryDto
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRow
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import garvozo.composeapp.generated.resources.Res
import garvozo.composeapp.generated.resources.action_remove
import garvozo.composeapp.generated.resources.action_retry
import garvozo.composeapp.generated.resources.common_cancel
import garvozo.composeapp.generated.resources.export_dialog_title
import kotlinx.coroutines.launch
import org.jetbrains.compose.resources.stringResource
import org.koin.compose.koinInject
import ui.HistoryEvent

/** The History screen: search and filters, the session list, and the open session's detail. */
@Composable
fun HistoryScreen(viewModel: HistoryViewModel = koinInject()) {
    // Kept both as a State and as a delegated value: the list items get the State so they read the
    // latest values themselves.
    val uiState = viewModel.uiState.collectAsState()
    val state by uiState
    val tour = rememberTourController(tourKey = "history_v1", autoStart = true)
    tour.tourOverlay(HistoryTourSteps.steps)
    // One highlight slot shared by all rows; it holds the id of the tinted row, or null.
    val highlighted = remember { mutableStateOf<String?>(null) }
    val snackbar = remember { SnackbarHostState() }
    val message = state.snackbarErrorMessage?.resolve()
    // The effect is keyed on the resolved text and clears the message only after the snackbar is
    // dismissed, so a repeated error shows again.
    LaunchedEffect(message) {
        if (message != null) { snackbar.showSnackbar(message); viewModel.onAction(HistoryEvent.ClearMessage) }
    }
    // Keyed on Unit, so the list refreshes once each time the screen enters composition.
    LaunchedEffect(Unit) { viewModel.onAction(HistoryEvent.Refresh) }
    // Leaving the screen closes the open session.
    DisposableEffect(viewModel) { SelectionDisposeEffect(viewModel) }
    Box(Modifier.fillMaxSize()) {
        Row(Modifier.fillMaxSize()) {
            Column(Modifier.weight(1f).padding(Dimens.contentPadding)) {
                // The date and clear buttons move below the search field when the pane is too narrow for both.
                FlowRow(itemVerticalAlignment = Alignment.CenterVertically) {
                    // withBoundsTracking records the field's bounds under "search" for the tour.
                    OutlinedTextField(state.searchQuery, { viewModel.onAction(HistoryEvent.SetSearchQuery(it)) },
                        Modifier.widthIn(min = 240.dp).weight(1f).withBoundsTracking(tour, "search"), singleLine = true, placeholder = { Text("Search") })
                    TextButton(onClick = { viewModel.onAction(HistoryEvent.ToggleCalendarPicker) }) {
                        // A range with no end shows the start on both sides of the dash, and no
                        // range shows "Dates".
                        Text(state.dateRangeStart?.let { "$it – ${state.dateRangeEnd ?: it}" } ?: "Dates")
                    }
                    TextButton(onClick = { viewModel.onAction(HistoryEvent.ClearAllFilters) }) { Text("Clear") }
                }
                // Anything but a successful load, whether loading or an error, gives an empty list
                // and empty filter menus.
                val list = (state.summaries as? Outcome.Success)?.data.orEmpty()
                Column(Modifier.withBoundsTracking(tour, "filters")) {
                    StatusFilterRow(state.selectedStatusBuckets) { viewModel.onAction(HistoryEvent.SetStatusFilter(it)) }
                    MoreFiltersRow(state, list, viewModel)
                }
                LazyColumn(Modifier.fillMaxSize()) {
                    // Keyed by session id, so each row keeps its state when the list reorders. Ids
                    // must be unique, because duplicate keys make LazyColumn fail.
                    items(list.size, key = { list[it].id }) { i ->
                        SummaryItemContent(list, list, tour, viewModel, uiState, highlighted).renderItem(this, i)
                    }
                }
            }
            // Weights of 1 and 1.4 split the width about 42% to 58% between the list and the
            // detail.
            if (state.selectedSummaryId != null) {
                Box(Modifier.weight(1.4f).fillMaxSize().withBoundsTracking(tour, "preview")) { SessionDetail(state, viewModel, snackbar) }
            }
        }
        SnackbarHost(snackbar, Modifier.align(Alignment.BottomCenter))
    }
    if (state.showCalendarPicker) {
        // Cancel sends ToggleCalendarPicker, which is the same event that opened the picker, to
        // close it.
        DateRangePickerDialog(
            initialStartDate = state.dateRangeStart,
            initialEndDate = state.dateRangeEnd,
            onApply = { start, end -> viewModel.onAction(HistoryEvent.ApplyDateFilter(start, end)) },
            onClear = { viewModel.onAction(HistoryEvent.ClearDateFilter) },
            onCancel = { viewModel.onAction(HistoryEvent.ToggleCalendarPicker) },
        )
    }
    if (state.isDeleteDialogShowing) {
        // Dismissing by clicking outside cancels the same way the cancel button does.
        AlertDialog(
            onDismissRequest = { viewModel.onAction(HistoryEvent.CancelRemoveItem) },
            text = { Text("Delete this session?") },
            confirmButton = { TextButton(onClick = { viewModel.onAction(HistoryEvent.ConfirmRemoveItem) }) { Text(stringResource(Res.string.action_remove)) } },
            dismissButton = { TextButton(onClick = { viewModel.onAction(HistoryEvent.CancelRemoveItem) }) { Text(stringResource(Res.string.common_cancel)) } },
        )
    }
}

/**
 * One toggle per ProcessingState, working on a set: with {A} selected, clicking B sends {A, B},
 * and clicking A then sends {B}.
 */
@Composable
private fun StatusFilterRow(selected: Set<ProcessingState>, onChange: (Set<ProcessingState>) -> Unit) {
    Row(horizontalArrangement = Arrangement.spacedBy(Dimens.itemSpacing)) {
        for (bucket in ProcessingState.entries) {
            val on = bucket in selected
            TextButton(onClick = { onChange(if (on) selected - bucket else selected + bucket) }) {
                Text(bucket.name.lowercase(), fontWeight = if (on) FontWeight.Bold else FontWeight.Normal)
            }
        }
    }
}

/** Clearing the date range, duration, feature and mode toggles, and language and sentiment menus over the values the list holds. */
@Composable
private fun MoreFiltersRow(state: HistoryUiState, list: List<SummaryDto>, viewModel: HistoryViewModel) {
    FlowRow(horizontalArrangement = Arrangement.spacedBy(Dimens.itemSpacing)) {
        if (state.dateRangeStart != null) {
            // The clear-dates button appears only while a range is set.
            TextButton(onClick = { viewModel.onAction(HistoryEvent.ClearDateFilter) }, content = clearTextLambda)
        }
        for (bucket in SummaryLength.entries) {
            val on = bucket == state.selectedDurationBucket
            // Duration is single-choice: clicking the active bucket sends null, which removes the
            // filter.
            TextButton(onClick = { viewModel.onAction(HistoryEvent.SetDurationFilter(if (on) null else bucket)) }) {
                Text(bucket.name.lowercase(), fontWeight = if (on) FontWeight.Bold else FontWeight.Normal)
            }
        }
        for (flag in ContentFlag.entries) {
            val on = flag in state.selectedRequiredFeatures
            val selected = state.selectedRequiredFeatures
            // Features add up: every selected flag is required. A name like HAS_X_Y is shown as "x
            // y".
            TextButton(onClick = { viewModel.onAction(HistoryEvent.SetFeaturesFilter(if (on) selected - flag else selected + flag)) }) {
                Text(flag.name.removePrefix("HAS_").lowercase().replace('_', ' '), fontWeight = if (on) FontWeight.Bold else FontWeight.Normal)
            }
        }
        for (mode in StorageLocation.entries) {
            val on = mode == state.selectedModeFilter
            // The transcription mode is single-choice too, and clicking the active mode sends
            // null.
            TextButton(onClick = { viewModel.onAction(HistoryEvent.SetTranscriptionModeFilter(if (on) null else mode)) }) {
                Text(mode.label, fontWeight = if (on) FontWeight.Bold else FontWeight.Normal)
            }
        }
        // The options come from the tags of the loaded sessions. The current choice is added so it
        // stays in the menu even when the filtered list no longer holds it. distinct() removes
        // repeats.
        FilterMenu("Language", state.selectedLanguage, (list.flatMap { it.tags } + listOfNotNull(state.selectedLanguage)).distinct()) {
            viewModel.onAction(HistoryEvent.SetLanguageFilter(it))
        }
        // Built the same way as the language menu, from the sentiments of the sessions shown.
        FilterMenu("Sentiment", state.selectedSentiment, (list.mapNotNull { it.sentiment } + listOfNotNull(state.selectedSentiment)).distinct()) {
            viewModel.onAction(HistoryEvent.SetSentimentFilter(it))
        }
    }
}

/** A button showing [selected] (or [label]) that opens a menu of [options] and "any" (null). */
@Composable
private fun FilterMenu(label: String, selected: String?, options: List<String>, onChange: (String?) -> Unit) {
    // The open flag is per menu. Every item closes the menu after reporting its choice.
    var open by remember { mutableStateOf(false) }
    Box {
        TextButton(onClick = { open = true }) {
            Text(selected ?: label, fontWeight = if (selected != null) FontWeight.Bold else FontWeight.Normal)
        }
        DropdownMenu(expanded = open, onDismissRequest = { open = false }) {
            // "any" comes first and sends null, which clears this filter.
            DropdownMenuItem(text = { Text("any") }, onClick = { onChange(null); open = false })
            for (option in options) {
                DropdownMenuItem(text = { Text(option) }, onClick = { onChange(option); open = false })
            }
        }
    }
}

/** One session in the list: status icon and label, title, start time. */
@Composable
fun SummaryRow(
    summary: SummaryDto,
    selected: Boolean,
    onClick: () -> Unit,
    highlighted: Boolean = false,
    onClearHighlight: () -> Unit = {},
    busy: Boolean = false,
    expanded: Boolean = false,
) {
    // The row's status comes from the summary's status name. Its icon, label string and terminal
    // flag drive the rest of the row.
    val status = HistoryStatus.fromName(summary.status)
    // A highlighted row is tinted until it is clicked.
    Row(
        Modifier.fillMaxWidth()
            .background(if (highlighted) MaterialTheme.colorScheme.primaryContainer else Color.Transparent)
            .clickable { onClearHighlight(); onClick() }.padding(Dimens.itemSpacing),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(Dimens.itemSpacing),
    ) {
        // The icon turns primary only for the session open in the detail pane.
        Icon(status.icon, contentDescription = null, tint = if (selected) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.onSurfaceVariant)
        Column(Modifier.weight(1f)) {
            Text(summary.title ?: summary.id, maxLines = 1, overflow = TextOverflow.Ellipsis,
                fontWeight = if (selected) FontWeight.Bold else FontWeight.Normal)
            // listOfNotNull drops missing parts before joining with " · ". Progress shows while
            // the status is not terminal, and after that only for 1–99: 40 on a running session
            // shows "40%", while 100 on a finished one is hidden.
            Text(listOfNotNull(stringResource(status.label), DocumentExporter.formatDate(summary.startedAt ?: summary.createdAt),
                summary.processingProgress?.takeIf { !status.terminal || it in 1..99 }?.let { "$it%" }).joinToString("  ·  "),
                style = MaterialTheme.typography.labelSmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
            // With no detail pane open the list has room for the summary's first line.
            if (expanded && !summary.summary.isNullOrBlank()) {
                // The isNullOrBlank check above rules out an empty summary, so first() always has
                // a line to take.
                Text(summary.summary.lineSequence().first(), maxLines = 1, overflow = TextOverflow.Ellipsis,
                    style = MaterialTheme.typography.bodySmall)
            }
        }
        // The thin spinner marks a row with work in flight, as decided by the caller through busy.
        if (busy) CircularProgressIndicator(Modifier.size(Dimens.iconSize), strokeWidth = 2.dp)
    }
}

/** The open session: its actions and the tabs of TourDetailTabs plus export. */
@Composable
private fun SessionDetail(state: HistoryUiState, viewModel: HistoryViewModel, snackbar: SnackbarHostState) {
    // Each Outcome is unwrapped to data only on success. A loading or failed transcript, timeline
    // or match list shows as empty.
    val summary = (state.summary as? Outcome.Success)?.data
    val segments = (state.transcript as? Outcome.Success)?.data.orEmpty()
    val partials = (state.liveContexts as? Outcome.Success)?.data.orEmpty()
    val matches = (state.keywordMatches as? Outcome.Success)?.data.orEmpty()
    // "export" goes after the shared tabs, so every tab index points into this combined list.
    val tabs = TourDetailTabs.tabs + "export"
    // Keyed by the open session, so switching sessions returns to the first tab.
    val tabState = remember(state.selectedSummaryId) { mutableStateOf(0) }
    var tab by tabState
    // The detail tour opens each tab as its step comes up.
    val tour = rememberTourController(tourKey = "detail_v1", autoStart = true)
    tour.tourOverlay(TourDetailTabs.tourTabs)
    // Keyed on the tour and the tab state. The snapshotFlow re-emits whenever the tour's selected
    // step or its visibility changes, and emits null while the tour is hidden. The collector
    // receives tabState so it can set the tab.
    LaunchedEffect(tour, tabState) { snapshotFlow { tour.resolveSelected()?.takeIf { tour.isVisible } }.collect(SummaryStateCollector(tabState)) }
    Column(Modifier.fillMaxSize().padding(Dimens.contentPadding)) {
        // Without a summary, only an error gets a message and a retry button; a load still in
        // progress shows a blank pane. return@Column skips the rest of the layout.
        if (summary == null) {
            (state.summary as? Outcome.Error)?.let { err ->
                Text(err.message.resolve())
                TextButton(onClick = { viewModel.onAction(HistoryEvent.RetryLoadDetail) }) { Text(stringResource(Res.string.action_retry)) }
            }
            return@Column
        }
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(summary.title ?: summary.id, style = MaterialTheme.typography.titleMedium, modifier = Modifier.weight(1f))
            // Disabled while a summary is generating, so a second request is not sent.
            TextButton(onClick = { viewModel.onAction(HistoryEvent.GenerateSummary(summary.id)) }, enabled = !state.isGenerating) { Text("Generate") }
            TextButton(onClick = { viewModel.onAction(HistoryEvent.RetryProcessing(summary.id)) }) { Text(stringResource(Res.string.action_retry)) }
            // Only a session marked local-only gets "Send". A null flag counts as not local, so
            // such a session gets the workspace menu on the next line.
            if (summary.isLocalOnly == true) {
                TextButton(onClick = { viewModel.onAction(HistoryEvent.SendToAccount(summary.id, wantSummary = true)) }) { Text("Send") }
            }
            if (summary.isLocalOnly != true) MoveToWorkspaceMenu(summary, viewModel, snackbar)
            TextButton(onClick = { viewModel.onAction(HistoryEvent.RemoveItemClicked(summary.id)) }) { Text(stringResource(Res.string.action_remove)) }
            TextButton(onClick = { viewModel.onAction(HistoryEvent.CloseDetail) }) { Text("✕") }
        }
        TabRow(selectedTabIndex = tab) {
            // Tab keys become labels by swapping underscores for spaces, for example
            // "live_context" becomes "live context". Each tab registers its bounds with the tour
            // under its key.
            tabs.forEachIndexed { i, key -> Tab(selected = tab == i, onClick = { tab = i }, text = { Text(key.replace('_', ' ')) },
                modifier = Modifier.withBoundsTracking(tour, key)) }
        }
        // Speaker names keyed by numeric speaker id. The summary, transcript, timeline and export
        // all use them.
        val names = summary.speakerNames.toIntKeyedMap()
        Box(Modifier.weight(1f).fillMaxWidth().padding(top = Dimens.itemSpacing)) {
            // Dispatches on the key string. A key with no branch here leaves the pane empty.
            when (tabs[tab]) {
                "summary" -> LazyColumn {
                    // Speaker references in the summary text are swapped for the names given.
                    item { Text(DocumentExporter.replaceSpeakers(summary.summary.orEmpty(), names)) }
                    items(summary.topics) { t -> Column { Text(t.title, fontWeight = FontWeight.Bold); Text(t.summary) } }
                }
                "transcript" -> TranscriptTab(segments, matches, names) { id, name -> viewModel.onAction(HistoryEvent.UpdateSpeakerName(id, name)) }
                "live_context" -> LazyColumn(verticalArrangement = Arrangement.spacedBy(Dimens.itemSpacing)) {
                    // Speakers without a name fall back to the "Speaker %d" pattern, filled with
                    // their number.
                    items(partials.size) { i -> TimelineItemContent(partials, summary.speakerNames, "Speaker %d").renderItem(this, i) }
                }
                "ai_tools" -> DocumentsPanel(sessionId = summary.id, maxSelect = 3, cost = 0)
                "chat" -> {
                    // Chat needs the session on the account and the account's cloud access; a message costs the account's CHAT_MESSAGE price.
                    val account = koinInject<AuthService>().observeUser().collectAsState().value
                    // Chat is allowed only for a session on the account whose owner has
                    // cloudAccess. The cost is the CHAT_MESSAGE entry of featureCosts, or 6 when
                    // the user is null or has no such entry.
                    ChatPanel(sessionId = summary.id, viewModel = koinInject(), canChat = summary.isLocalOnly != true && account?.entitlements?.cloudAccess == true,
                        creditCost = account?.featureCosts?.associate { it.feature to it.cost }?.get("CHAT_MESSAGE") ?: 6, onUpgrade = LocalDefaultAction.current)
                }
                "export" -> ExportTab(summary, segments, matches, partials, names, snackbar)
            }
        }
    }
}

/**
 * Shows the transcript with speaker headings, a row of keyword chips that jump to matching
 * segments, and a dialog to rename a speaker.
 */
@Composable
private fun TranscriptTab(
    segments: List<ai.garvozo.TranscriptSegmentDto>,
    matches: List<HistoryRepository.KeywordMatchDto>,
    names: Map<Int, String>,
    onRename: (Int, String) -> Unit,
) {
    // The id of the speaker being renamed. While it is non-null, the rename dialog is shown.
    var editing by remember { mutableStateOf<Int?>(null) }
    var text by remember { mutableStateOf("") }
    // Only the indexes present in labels get a heading line; the other segments show just their
    // text.
    val labels = DocumentExporter.speakerLabels(segments, names, "Speaker %d")
    // One chip per keyword; a click scrolls to the segment of its next match.
    val byKeyword = remember(matches) { matches.groupBy { it.keyword.lowercase() } }
    // One chip per keyword (compared in lower case), with its match count and earliest timestamp.
    val chips = byKeyword.map { (k, ms) -> KeywordChipModel(k, ms.size, ms.minOf { it.timestamp }) }
    val indexMap = remember(byKeyword, segments) {
        // Each match maps to the last segment that starts at or before it. For segments starting
        // at 0, 5000 and 12000 ms, a match at 7000 ms lands on index 1. A match before the first
        // segment gives -1 and is dropped.
        byKeyword.mapValues { (_, ms) -> ms.map { m -> segments.indexOfLast { it.startTimeMs <= m.timestamp } }.filter { it >= 0 }.distinct().sorted() }
    }
    val listState = rememberLazyListState()
    val scope = rememberCoroutineScope()
    // Per-keyword positions for the chips, reset whenever the match list changes.
    val positions = remember(matches) { mutableStateOf(emptyMap<String, Int>()) }
    Column {
        if (chips.isNotEmpty()) {
            LazyRow(horizontalArrangement = Arrangement.spacedBy(Dimens.itemSpacing), modifier = Modifier.padding(bottom = Dimens.itemSpacing)) {
                items(chips.size) { i -> LazyItemSurfaceContent(chips, scope, indexMap, listState, positions).renderItem(this, i) }
            }
        }
        LazyColumn(state = listState) {
            // Items are by index, so labels[i] lines up with the segment shown.
            items(segments.indices.toList()) { i ->
                val s = segments[i]
                Column {
                    // Clicking a heading opens the rename dialog, filled with the current name or
                    // empty.
                    labels[i]?.let { label ->
                        Text("$label  ${DocumentExporter.formatTime(s.startTimeMs)}", fontWeight = FontWeight.Bold,
                            modifier = Modifier.clickable { editing = s.speakerId; text = names[s.speakerId].orEmpty() })
                    }
                    Text(s.text)
                }
            }
        }
    }
    // OK sends the trimmed name and is disabled while the field is blank. Both buttons close the
    // dialog.
    editing?.let { id ->
        AlertDialog(
            onDismissRequest = { editing = null },
            text = { OutlinedTextField(text, { text = it }, singleLine = true) },
            confirmButton = { TextButton(onClick = { onRename(id, text.trim()); editing = null }, enabled = text.isNotBlank()) { Text("OK") } },
            dismissButton = { TextButton(onClick = { editing = null }) { Text(stringResource(Res.string.common_cancel)) } },
        )
    }
}

/**
 * Export entry points: one quick button per format using the default sections, and an options
 * dialog for choosing sections.
 */
@Composable
private fun ExportTab(
    summary: SummaryDto,
    segments: List<ai.garvozo.TranscriptSegmentDto>,
    matches: List<HistoryRepository.KeywordMatchDto>,
    partials: List<ai.garvozo.feature.history.data.PartialSummaryDto>,
    names: Map<Int, String>,
    snackbar: SnackbarHostState,
) {
    val scope = rememberCoroutineScope()
    val title = stringResource(Res.string.export_dialog_title)
    var showOptions by remember { mutableStateOf(false) }
    // Each export runs as a SummaryExportJob in this composable's scope. The file name is the
    // title, or the id when there is none, with .pdf for PDF and .md for anything else.
    val export = { format: ExportFormat, sections: ExportSections ->
        scope.launch {
            SummaryExportJob(
                format, summary, segments, matches, partials, names, EXPORT_LABELS,
                sections, title, "${summary.title ?: summary.id}.${if (format == ExportFormat.PDF) "pdf" else "md"}",
                snackbar, "Saved %s", "Export failed: %s",
            ).runExport(this)
        }
    }
    Column(verticalArrangement = Arrangement.spacedBy(Dimens.itemSpacing)) {
        Text(title, style = MaterialTheme.typography.titleSmall)
        for (format in ExportFormat.entries) {
            // ExportSections() here means the default section choice, the same one the options
            // dialog starts from.
            TextButton(onClick = { export(format, ExportSections()) }) { Text(format.name) }
        }
        TextButton(onClick = { showOptions = true }) { Text("$title…") }
    }
    if (showOptions) {
        // The dialog closes first, then the export starts with the chosen format and sections.
        ExpandableHost(onDismiss = { showOptions = false }, onExport = { format, sections -> showOptions = false; export(format, sections) })
    }
}

/**
 * The fixed English labels that the exporter writes into headings and fields. unknownSpeaker is a
 * format string filled with the speaker's number.
 */
internal val EXPORT_LABELS = DocumentExporter.MarkdownLabels(
    defaultTitle = "Untitled", generatedLabel = "Generated", date = "Date", summaryHeading = "Summary",
    transcriptTextHeading = "Transcript text", quoteLabel = "Quote", ownerLabel = "Owner", dueLabel = "Due",
    nextStepLabel = "Next step", subject = "Subject", source = "Source", topicsHeading = "Topics",
    decisionsHeading = "Decisions", actionItemsHeading = "Action items", taskHeader = "Task", ownerHeader = "Owner",
    dueHeader = "Due", questionsHeading = "Questions", risksHeading = "Risks", attendeesLabel = "Attendees",
    tagsLabel = "Tags", speakerShareHeading = "Speakers", keywordsHeading = "Keywords", partialsHeading = "Timeline",
    transcriptHeading = "Transcript", unknownSpeaker = "Speaker %d",
)
