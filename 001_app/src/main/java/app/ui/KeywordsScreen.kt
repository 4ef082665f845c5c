/*
 * Renders a two-pane screen for managing keyword lists: the left pane creates and selects lists,
 * and the right pane renames or deletes the selected list and adds or removes its keywords. Data
 * flows one way. KeywordsScreen collects the view model's uiState and the current user, then
 * passes the same KeywordListsState down through KeywordsPanel into LeftPanel and RightPanel.
 * Every user edit travels back up as a lambda that KeywordsScreen turns into a KeywordListAction
 * for viewModel.onEvent. Both text fields take their text from state, so each keystroke
 * round-trips through the view model. The only local UI state lives in RightPanel (edit mode,
 * draft name, delete dialog), and it resets whenever the selected list changes.
 */
package app.ui

import ai.garvozo.feature.keywords.data.KeywordListDto
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.LabelImportant
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Info
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.IconButtonDefaults
import androidx.compose.material3.InputChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.material3.TextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp
import garvozo.composeapp.generated.resources.Res
import garvozo.composeapp.generated.resources.keywords_cloud_only_notice
import garvozo.composeapp.generated.resources.keywords_count_fmt
import garvozo.composeapp.generated.resources.keywords_empty_state
import garvozo.composeapp.generated.resources.keywords_manage_title
import garvozo.composeapp.generated.resources.keywords_select_list_label
import org.jetbrains.compose.resources.stringResource
import org.koin.compose.koinInject

/**
 * Handler screen for the [KeywordListViewModel].
 * Wires interactive components with the [KeywordListViewModel] dispatching actions.
 */
@Composable
fun KeywordsScreen(viewModel: KeywordListViewModel = koinInject()) {
    // Each emission of uiState recomposes the screen, and the whole KeywordListsState object is
    // handed down unchanged to the panels below.
    val state by viewModel.uiState.collectAsState()
    val authService = koinInject<AuthService>()
    val user by authService.observeUser().collectAsState()
    // A signed-out user (null, which includes guest mode) never sees the notice, nor does a paid
    // plan, so only signed-in accounts on the free plan get it.
    val cloudOnly = user?.let { it.plan == PlanTier.FREE } ?: false

    // Read from a composition local, so whoever provides it decides what the upgrade button does;
    // it is used nowhere else in this screen.
    val onAction = LocalDefaultAction.current
    val snackbarHostState = remember { SnackbarHostState() }
    // resolve() runs on every recomposition, and its text is the key of the effect below, so a
    // recomposition that yields the same text does not show the snackbar again.
    val message = state.snackbarMessage?.resolve()
    // The effect is keyed on the resolved text, so it restarts only when that text changes. For
    // example, going from null to "Saved" starts it, and a later switch to a different text
    // cancels the running effect and starts a new one.
    LaunchedEffect(message) {
        if (message != null) {
            snackbarHostState.showSnackbar(message)
            // The clear action is sent only after showSnackbar returns, so the message stays in
            // state while it is visible. If the view model empties it, a later identical message
            // changes the key again and is shown anew.
            viewModel.onEvent(KeywordListAction.ClearSnackbarAction)
        }
    }

    Scaffold(
        snackbarHost = {
            SnackbarHost(hostState = snackbarHostState)
        }
    ) { paddingValues ->
        if (state.hasError) {
            // The error branch replaces the entire content, including the plan notice and both
            // panels; Retry re-sends LoadAction, and the normal layout returns only once
            // state.hasError is false.
            OfflineErrorContent(
                onRetry = { viewModel.onEvent(KeywordListAction.LoadAction) },
                modifier = Modifier.padding(paddingValues)
            )
        } else {
            Column(
                modifier = Modifier
                    .padding(paddingValues)
                    .fillMaxSize(),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // The notice sits above the panels and takes only its own height; the panels below
                // are shown whether or not it appears.
                if (cloudOnly) {
                    // Notice for non-guest accounts without premium.
                    Surface(
                        modifier = Modifier.fillMaxWidth(),
                        color = MaterialTheme.colorScheme.secondaryContainer,
                    ) {
                        Row(
                            modifier = Modifier.padding(
                                horizontal = Dimens.spacingLarge,
                                vertical = Dimens.spacingMedium
                            ),
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            Icon(
                                Icons.Default.Info,
                                contentDescription = null,
                                modifier = Modifier.size(Dimens.iconSizeSmall),
                                tint = MaterialTheme.colorScheme.onSecondaryContainer
                            )
                            Spacer(modifier = Modifier.width(Dimens.spacingSmall))
                            // weight(1f) gives the text whatever row width the icon, spacers and
                            // button leave, so a long notice wraps instead of pushing the button
                            // off the row.
                            Text(
                                stringResource(Res.string.keywords_cloud_only_notice),
                                modifier = Modifier.weight(1f),
                                style = MaterialTheme.typography.bodySmall,
                                color = MaterialTheme.colorScheme.onSecondaryContainer,
                            )
                            Spacer(modifier = Modifier.width(Dimens.spacingSmall))
                            // Clicking only invokes onAction from the composition local; the
                            // button label comes from KeywordComposableSingletons.
                            TextButton(
                                onClick = { onAction() },
                                content = KeywordComposableSingletons.upgradeCtaText
                            )
                        }
                    }
                }
                // Callback names do not match their actions, so go by the mapping: onNameChanged
                // creates a list, onEntryUpdated renames one, onEntryAdded adds a keyword,
                // onEntryRemoved deletes a list, onEntryEdited deletes a keyword,
                // onKeywordSelected selects a list, onSearchChanged sets the new-list name and
                // onValueChanged sets the new-keyword text. weight(1f) lets the panel fill the
                // height left under the notice.
                KeywordsPanel(
                    state = state,
                    onNameChanged = { viewModel.onEvent(KeywordListAction.CreateListAction(it)) },
                    onEntryUpdated = { id, name ->
                        viewModel.onEvent(KeywordListAction.UpdateListAction(id, name))
                    },
                    onEntryAdded = { item, keyword ->
                        viewModel.onEvent(KeywordListAction.AddKeywordAction(item, keyword))
                    },
                    onEntryRemoved = { viewModel.onEvent(KeywordListAction.DeleteListAction(it)) },
                    onEntryEdited = { item, keywordId ->
                        viewModel.onEvent(
                            KeywordListAction.DeleteKeywordAction(
                                item,
                                keywordId
                            )
                        )
                    },
                    onKeywordSelected = {
                        viewModel.onEvent(
                            KeywordListAction.SelectListAction(
                                it
                            )
                        )
                    },
                    onSearchChanged = {
                        viewModel.onEvent(
                            KeywordListAction.UpdateNewListNameAction(
                                it
                            )
                        )
                    },
                    onValueChanged = {
                        viewModel.onEvent(
                            KeywordListAction.UpdateNewKeywordValueAction(
                                it
                            )
                        )
                    },
                    modifier = Modifier
                        .weight(1f)
                        .fillMaxWidth()
                )
            }
        }
    }
}

/**
 * Keyword management panel: the list selector (left) and the editor (right) in a split layout.
 */
@Composable
private fun KeywordsPanel(
    state: KeywordListsState,
    onNameChanged: (String) -> Unit,
    onEntryUpdated: (String, String) -> Unit,
    onEntryAdded: (String, String) -> Unit,
    onEntryRemoved: (String) -> Unit,
    onEntryEdited: (String, String) -> Unit,
    onKeywordSelected: (String) -> Unit,
    onSearchChanged: (String) -> Unit,
    onValueChanged: (String) -> Unit,
    modifier: Modifier = Modifier
) {
    // Select the first list when none is selected yet.
    LaunchedEffect(state.lists, state.selectedListId) {
        // The effect re-runs whenever the lists or the selection change. Whenever selectedListId
        // is null and at least one list exists, it selects the first list. A non-null id that
        // matches no list is left as it is, and RightPanel then shows its no-selection text.
        if (state.selectedListId == null && state.lists.isNotEmpty()) {
            onKeywordSelected(state.lists.first().id)
        }
    }

    // Sibling weights 1f and 2f split the width one third to two thirds; on a 900dp-wide row, the
    // selector gets 300dp and the editor 600dp, with the editor's padding applied inside its
    // share.
    Row(modifier = modifier.fillMaxSize()) {
        // LEFT PANEL: Selector Panel
        Box(
            modifier = Modifier
                .weight(1f)
                .fillMaxHeight()
                .background( AppColors.panelBackground )
        ) {
            LeftPanel(
                state = state,
                onNameChanged = onNameChanged,
                onSearchChanged = onSearchChanged,
                onKeywordSelected = onKeywordSelected
            )
        }

        // RIGHT PANEL: Editor Panel
        Box(
            modifier = Modifier
                .weight(2f)
                .fillMaxHeight()
                .padding(Dimens.spacingLarge)
        ) {
            RightPanel(
                state = state,
                onEntryUpdated = onEntryUpdated,
                onEntryAdded = onEntryAdded,
                onEntryRemoved = onEntryRemoved,
                onEntryEdited = onEntryEdited,
                onValueChanged = onValueChanged
            )
        }
    }
    // The loading flag is forwarded on every recomposition, after the layout, independently of
    // which panel content is showing.
    LoadingHandlerHost.LoadingEffect(state.isLoading)
}

@Composable
private fun LeftPanel(
    state: KeywordListsState,
    onNameChanged: (String) -> Unit,
    onSearchChanged: (String) -> Unit,
    onKeywordSelected: (String) -> Unit
) {
    // Only the list area gets weight(1f), so the title and the new-list field keep their natural
    // height and the LazyColumn scrolls within the remaining space.
    Column(modifier = Modifier.fillMaxSize().padding(Dimens.spacingMedium)) {
        // Header & new list field
        Text(
            text = stringResource(Res.string.keywords_manage_title),
            style = MaterialTheme.typography.titleLarge,
            fontWeight = FontWeight.Bold,
            color = MaterialTheme.colorScheme.onSurface,
            modifier = Modifier.padding(bottom = Dimens.spacingLarge)
        )

        // The field shows state.newListName, and typing goes out through onSearchChanged as
        // UpdateNewListNameAction. The add button sends the current name through onNameChanged as
        // CreateListAction. It is enabled only for non-blank text while not loading, so a
        // whitespace-only name such as "  " is refused.
        TextField(
            value = state.newListName,
            onValueChange = onSearchChanged,
            modifier = Modifier
                .fillMaxWidth()
                .padding(bottom = Dimens.spacingMedium),
            placeholder = KeywordComposableSingletons.newListNameHintText,
            trailingIcon = {
                IconButton(
                    onClick = { onNameChanged(state.newListName) },
                    enabled = state.newListName.isNotBlank() && !state.isLoading
                ) {
                    KeywordComposableSingletons.addIcon()
                }
            },
            keyboardOptions = KeyboardOptions(imeAction = ImeAction.Done),
            keyboardActions = KeyboardActions(onDone = {
                if (state.newListName.isNotBlank() && !state.isLoading) {
                    // This repeats the button's guard, so the keyboard's Done key cannot create a
                    // list that the disabled button would block.
                    onNameChanged(state.newListName)
                }
            }),
            singleLine = true,
            shape = MaterialTheme.shapes.medium,
            colors = TextFieldDefaults.colors(
                focusedContainerColor = AppColors.fieldContainerFocused,
                unfocusedContainerColor = AppColors.fieldContainer,
                focusedIndicatorColor = AppColors.fieldIndicatorFocused,
                unfocusedIndicatorColor = Color.Transparent
            )
        )

        // Keyword Lists
        LazyColumn(
            modifier = Modifier
                .weight(1f)
                .fillMaxWidth(),
            verticalArrangement = Arrangement.spacedBy(Dimens.spacingExtraSmall)
        ) {
            // LazyColumn requires unique keys, so list ids must not repeat; keying by id keeps
            // each row's identity when lists are added, removed or reordered.
            items(
                items = state.lists,
                key = { it.id }
            ) { keywordList ->
                KeywordListItem(
                    item = keywordList,
                    selected = keywordList.id == state.selectedListId,
                    onClick = { onKeywordSelected(keywordList.id) }
                )
            }
        }
    }
}

@Composable
private fun KeywordListItem(
    item: KeywordListDto,
    selected: Boolean,
    onClick: () -> Unit
) {
    // Selection changes the container tint, the border (1dp primary, or none) and the elevation
    // (1dp or 0dp) together. Unselected cards look flat on the surface colour.
    Card(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick),
        shape = MaterialTheme.shapes.medium,
        colors = CardDefaults.cardColors(
            containerColor = if (selected) MaterialTheme.colorScheme.primaryContainer.copy(alpha = 0.2f) else MaterialTheme.colorScheme.surface
        ),
        border = if (selected) androidx.compose.foundation.BorderStroke(
            1.dp,
            MaterialTheme.colorScheme.primary
        ) else null,
        elevation = CardDefaults.cardElevation(defaultElevation = if (selected) 1.dp else 0.dp)
    ) {
        Row(
            modifier = Modifier.padding(Dimens.spacingMedium),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Icon(
                imageVector = Icons.AutoMirrored.Filled.LabelImportant,
                contentDescription = null,
                tint = if (selected) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.onSurfaceVariant
            )
            Text(
                text = item.name,
                modifier = Modifier
                    .padding(horizontal = Dimens.spacingMedium)
                    .weight(1f),
                style = MaterialTheme.typography.bodyLarge,
                fontWeight = if (selected) FontWeight.Bold else FontWeight.Medium,
                color = if (selected) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.onSurface
            )
            // The count is read from the DTO's keywords list on each recomposition, so it follows
            // additions and removals as soon as state carries the updated list.
            Text(
                text = item.keywords.size.toString(),
                style = MaterialTheme.typography.labelMedium,
                color = MaterialTheme.colorScheme.onSurfaceVariant
            )
        }
    }
}

@Composable
private fun RightPanel(
    state: KeywordListsState,
    onEntryUpdated: (String, String) -> Unit,
    onEntryAdded: (String, String) -> Unit,
    onEntryRemoved: (String) -> Unit,
    onEntryEdited: (String, String) -> Unit,
    onValueChanged: (String) -> Unit
) {
    // This is null when nothing is selected or when the selected id is no longer among the lists;
    // both cases fall through to the centred message at the end.
    val selectedList = state.lists.find { it.id == state.selectedListId }

    if (selectedList != null) {
        Column(modifier = Modifier.fillMaxSize()) {
            // Editable List Header
            val isEditing = remember(selectedList.id) { mutableStateOf(false) }
            // These holders, like isEditing above, are remembered with the list id as key.
            // Switching lists discards any half-typed rename and closes an open delete dialog. The
            // draft name starts from the list's current name.
            val tempName = remember(selectedList.id) { mutableStateOf(selectedList.name) }
            val showDeleteDialog = remember(selectedList.id) { mutableStateOf(false) }

            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(bottom = Dimens.spacingLarge),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.SpaceBetween
            ) {
                // While editing, the header becomes a text field with confirm and cancel icons,
                // and the list-delete button further down is hidden.
                if (isEditing.value) {
                    OutlinedTextField(
                        value = tempName.value,
                        onValueChange = { tempName.value = it },
                        modifier = Modifier.weight(1f).padding(end = Dimens.spacingMedium),
                        keyboardOptions = KeyboardOptions(imeAction = ImeAction.Done),
                        keyboardActions = KeyboardActions(onDone = {
                            if (tempName.value.isNotBlank()) {
                                // A blank draft is not sent and keeps the editor open; a non-blank
                                // one dispatches UpdateListAction and leaves edit mode right away,
                                // without waiting for the view model to apply it.
                                onEntryUpdated(selectedList.id, tempName.value)
                                isEditing.value = false
                            }
                        }),
                        singleLine = true,
                        trailingIcon = {
                            Row {
                                IconButton(onClick = {
                                    if (tempName.value.isNotBlank()) {
                                        // Same rule as the keyboard's Done key, so confirming by
                                        // icon or by keyboard behaves identically.
                                        onEntryUpdated(selectedList.id, tempName.value)
                                        isEditing.value = false
                                    }
                                }) {
                                    KeywordComposableSingletons.checkIcon()
                                }
                                // Cancel closes the editor and resets the draft to the list's
                                // current name, so the next edit starts from the saved name
                                // instead of the abandoned text.
                                IconButton(onClick = {
                                    isEditing.value = false
                                    tempName.value = selectedList.name
                                }) {
                                    KeywordComposableSingletons.closeIcon()
                                }
                            }
                        }
                    )
                } else {
                    Column(modifier = Modifier.weight(1f)) {
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            Text(
                                text = selectedList.name,
                                style = MaterialTheme.typography.displaySmall,
                                color = MaterialTheme.colorScheme.onSurface,
                                modifier = Modifier.padding(end = Dimens.spacingSmall)
                            )
                            IconButton(onClick = { isEditing.value = true }) {
                                KeywordComposableSingletons.editIcon()
                            }
                        }
                        // The resource string is formatted with the keyword count as its single
                        // argument, so a list holding 3 keywords passes 3.
                        Text(
                            text = stringResource(Res.string.keywords_count_fmt).format(selectedList.keywords.size),
                            style = MaterialTheme.typography.bodyMedium,
                            color = MaterialTheme.colorScheme.onSurfaceVariant
                        )
                    }
                }

                // List Delete Button
                if (!isEditing.value) {
                    // This only opens the confirmation dialog; the list is deleted only from the
                    // dialog's confirm button.
                    IconButton(
                        onClick = { showDeleteDialog.value = true },
                        colors = IconButtonDefaults.iconButtonColors(contentColor = MaterialTheme.colorScheme.error)
                    ) {
                        KeywordComposableSingletons.deleteIcon()
                    }
                }
            }

            // Quick Add Field
            TextField(
                value = state.newKeywordValue,
                onValueChange = onValueChanged,
                modifier = Modifier.fillMaxWidth(),
                placeholder = KeywordComposableSingletons.addKeywordHintText,
                leadingIcon = KeywordComposableSingletons.labelIcon,
                trailingIcon = {
                    if (state.newKeywordValue.isNotBlank()) {
                        // The add button exists only while the text is non-blank. It sends the
                        // selected list's id with the current state.newKeywordValue as
                        // AddKeywordAction, and clearing the field afterwards is left to state.
                        IconButton(
                            onClick = { onEntryAdded(selectedList.id, state.newKeywordValue) },
                            content = KeywordComposableSingletons.addIconSecondary
                        )
                    }
                },
                supportingText = KeywordComposableSingletons.addHintAccentsText,
                keyboardOptions = KeyboardOptions(imeAction = ImeAction.Done),
                keyboardActions = KeyboardActions(onDone = {
                    if (state.newKeywordValue.isNotBlank()) {
                        // The Done key applies the same non-blank check as the button, so an empty
                        // or whitespace-only keyword never reaches the view model.
                        onEntryAdded(selectedList.id, state.newKeywordValue)
                    }
                }),
                singleLine = true,
                shape = MaterialTheme.shapes.large,
                colors = TextFieldDefaults.colors(
                    focusedContainerColor = AppColors.fieldContainerFocused,
                    unfocusedContainerColor = AppColors.fieldContainer,
                    focusedIndicatorColor = AppColors.fieldIndicatorFocused,
                    unfocusedIndicatorColor = Color.Transparent
                )
            )

            Spacer(modifier = Modifier.height(Dimens.spacingLarge))

            // Keywords Chips Grid
            if (selectedList.keywords.isEmpty()) {
                // With no keywords, the empty-state block fills the rest of the column and centres
                // itself there.
                Box(
                    modifier = Modifier.fillMaxSize(),
                    contentAlignment = Alignment.Center
                ) {
                    Column(horizontalAlignment = Alignment.CenterHorizontally) {
                        Icon(
                            imageVector = Icons.AutoMirrored.Filled.LabelImportant,
                            contentDescription = null,
                            modifier = Modifier.size(Dimens.iconSizeLarge),
                            tint = MaterialTheme.colorScheme.surfaceVariant
                        )
                        Spacer(modifier = Modifier.height(Dimens.spacingMedium))
                        Text(
                            text = stringResource(Res.string.keywords_empty_state),
                            style = MaterialTheme.typography.titleMedium,
                            color = MaterialTheme.colorScheme.onSurfaceVariant
                        )
                    }
                }
            } else {
                // FlowRow wraps chips onto new lines when the row is full, with the same small gap
                // horizontally and between lines.
                FlowRow(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(Dimens.spacingSmall),
                    verticalArrangement = Arrangement.spacedBy(Dimens.spacingSmall)
                ) {
                    // Chips follow the order of selectedList.keywords and are not keyed, so they
                    // are matched to keywords by position on each recomposition.
                    selectedList.keywords.forEach { keyword ->
                        InputChip(
                            selected = false,
                            onClick = {},
                            label = {
                                Text(text = keyword.value)
                            },
                            trailingIcon = {
                                Icon(
                                    imageVector = Icons.Default.Close,
                                    contentDescription = null,
                                    modifier = Modifier
                                        .size(Dimens.iconSizeSmall)
                                        .clickable {
                                            // Only the close icon acts: it sends the list id and
                                            // keyword id through onEntryEdited, which dispatches
                                            // DeleteKeywordAction. The chip's own click does
                                            // nothing, and it is never marked selected.
                                            onEntryEdited(selectedList.id, keyword.id)
                                        }
                                )
                            }
                        )
                    }
                }
            }

            // Confirmation Dialog
            if (showDeleteDialog.value) {
                // Confirm sends DeleteListAction for the selected list and closes the dialog;
                // dismiss or a tap outside only closes it. Because the flag is keyed by list id, a
                // later change of selection also drops the dialog.
                AlertDialog(
                    onDismissRequest = { showDeleteDialog.value = false },
                    confirmButton = {
                        TextButton(
                            onClick = {
                                onEntryRemoved(selectedList.id)
                                showDeleteDialog.value = false
                            },
                            colors = ButtonDefaults.textButtonColors(contentColor = MaterialTheme.colorScheme.error)
                        ) {
                            KeywordComposableSingletons.removeActionText(this)
                        }
                    },
                    dismissButton = {
                        TextButton(
                            onClick = { showDeleteDialog.value = false }
                        ) {
                            KeywordComposableSingletons.cancelActionText(this)
                        }
                    },
                    title = KeywordComposableSingletons.deleteConfirmTitleText,
                    text = KeywordComposableSingletons.deleteConfirmMessageText
                )
            }
        }
    } else {
        // Empty right panel state
        Box(
            modifier = Modifier.fillMaxSize(),
            contentAlignment = Alignment.Center
        ) {
            // With no lists at all, this shows the empty-state text. If lists exist but none
            // matches the selection, it asks the user to pick one, which is also briefly visible
            // before the panel's auto-select effect runs.
            Text(
                text = if (state.lists.isEmpty()) stringResource(Res.string.keywords_empty_state) else stringResource(
                    Res.string.keywords_select_list_label
                ),
                style = MaterialTheme.typography.titleLarge,
                color = MaterialTheme.colorScheme.onSurfaceVariant
            )
        }
    }
}
