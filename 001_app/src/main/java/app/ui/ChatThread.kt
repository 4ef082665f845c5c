/*
 * Renders one chat session's thread: a message list that can end in a streaming placeholder, a
 * jump-to-bottom button, error and credit lines, and either the message input or an upgrade card.
 * ChatPanel reads ChatUiState from the ViewModel's state flow and sends input edits, sends and
 * clears back as ChatAction values through handleIntent. The panel itself keeps only view-local
 * state: scroll position, the clear-confirm flag and the input's caret. The thread is loaded once
 * per sessionId, and scroll requests arrive on a separate event flow that collectScrollEvents
 * turns into list scrolls. Index math in several places depends on the placeholder being placed
 * after all messages.
 */
package app.ui

import ai.garvozo.chat.ChatMessageDto
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.foundation.layout.*
import androidx.compose.foundation.lazy.*
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.selection.SelectionContainer
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Send
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material3.*
import androidx.compose.runtime.*
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.isShiftPressed
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.mikepenz.markdown.m3.Markdown
import com.mikepenz.markdown.m3.markdownColor
import com.mikepenz.markdown.m3.markdownTypography
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import garvozo.composeapp.generated.resources.Res
import garvozo.composeapp.generated.resources.chat_cost_per_message
import garvozo.composeapp.generated.resources.chat_empty_subtitle
import garvozo.composeapp.generated.resources.chat_empty_title
import garvozo.composeapp.generated.resources.chat_thread_total_credits
import garvozo.composeapp.generated.resources.upgrade_locked_chat_subtitle
import org.jetbrains.compose.resources.stringResource

/**
 * Main chat panel. Intent-based: emits [ChatAction]s to the ViewModel.
 *
 * [canChat] gates the message input; when false, an upgrade banner is shown
 * instead of the input area.
 * [onUpgrade] is called when the upgrade CTA is tapped.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Suppress("LongParameterList", "LongMethod")
@Composable
fun ChatPanel(
    sessionId: String,
    viewModel: ChatViewModel,
    canChat: Boolean,
    creditCost: Int,
    onUpgrade: () -> Unit,
) {
    // Each new state emitted by the ViewModel triggers recomposition of the whole panel.
    val state by viewModel.state.collectAsState()
    val listState = rememberLazyListState()
    val scope = rememberCoroutineScope()
    // derivedStateOf makes readers recompose only when the boolean flips, not on every scroll
    // frame that changes layoutInfo.
    val lastItemVisible by remember {
        derivedStateOf { listState.isLastItemVisible() }
    }
    // The dialog flag lives only in this composition and is lost if the panel leaves composition.
    var showClearConfirm by remember { mutableStateOf(false) }

    // Keyed on sessionId, so switching sessions cancels this effect and issues a fresh LoadThread
    // for the new id; recomposition with the same id does not reload.
    LaunchedEffect(sessionId) {
        viewModel.handleIntent(ChatAction.LoadThread(sessionId))
    }

    // Counts the streaming placeholder as an extra row, e.g. 3 messages while streaming gives 4
    // items, so the last index is 3.
    val itemCount = state.messages.size + if (state.isStreaming) 1 else 0

    // Keyed on the ViewModel, so the collector starts once and keeps running across state changes;
    // it is cancelled when the panel leaves composition.
    LaunchedEffect(viewModel) {
        collectScrollEvents(viewModel.events, viewModel.state) { index ->
            listState.animateScrollToItem(index)
        }
    }

    Column(modifier = Modifier.fillMaxSize()) {
        // The clear action is offered only when there is at least one stored message.
        if (state.messages.isNotEmpty()) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.End,
            ) {
                TextButton(onClick = { showClearConfirm = true }) { Text("Clear thread") }
            }
        }

        // The spinner replaces the list only on a load with nothing yet to show; if messages
        // already exist while loading, the list stays visible.
        if (state.isLoading && state.messages.isEmpty()) {
            Box(
                modifier = Modifier.weight(1f).fillMaxWidth(),
                contentAlignment = Alignment.Center,
            ) {
                CircularProgressIndicator()
            }
        } else if (state.messages.isEmpty() && !state.isStreaming) {
            // Streaming with no messages skips this branch, so the list renders with only the
            // placeholder.
            EmptyChatState(modifier = Modifier.weight(1f))
        } else {
            Box(modifier = Modifier.weight(1f).fillMaxWidth()) {
                SelectionContainer(modifier = Modifier.fillMaxSize()) {
                    LazyColumn(
                        modifier = Modifier.fillMaxSize(),
                        state = listState,
                        contentPadding = PaddingValues(vertical = Dimens.spacingMedium),
                        verticalArrangement = Arrangement.spacedBy(Dimens.spacingMedium),
                    ) {
                        // Keying by message id lets Compose keep each row's identity when messages
                        // are inserted or removed, instead of matching rows by position.
                        items(state.messages, key = ::messageKey) { message ->
                            MessageBubble(message)
                        }
                        // The placeholder is added last, which is why the last index is
                        // messages.size when streaming.
                        if (state.isStreaming) {
                            item {
                                StreamingMessagePlaceholder()
                            }
                        }
                    }
                }
                // Shown only when the final row is off screen and the list has rows. The
                // Box-scoped wrapper is needed because align(BottomEnd) must come from this Box's
                // scope.
                BoxAnimatedVisibility(
                    visible = !lastItemVisible && itemCount > 0,
                    modifier = Modifier
                        .align(Alignment.BottomEnd)
                        .padding(end = Dimens.spacingXLarge, bottom = Dimens.spacingLarge),
                    enter = fadeIn() + slideInVertically { it / 2 },
                    exit = fadeOut() + slideOutVertically { it / 2 },
                ) {
                    // itemCount is captured at composition, so a click scrolls to the last row as
                    // it was when the button was last composed.
                    SmallFloatingActionButton(
                        onClick = {
                            scope.launch { listState.animateScrollToItem(itemCount - 1) }
                        },
                        containerColor = MaterialTheme.colorScheme.primaryContainer.copy(alpha = 0.5f),
                        contentColor = MaterialTheme.colorScheme.onPrimaryContainer.copy(alpha = 0.5f),
                        elevation = FloatingActionButtonDefaults.elevation(defaultElevation = Dimens.fabElevation),
                    ) {
                        // The button is not announced by screen readers because the content
                        // description is null.
                        Icon(Icons.Filled.KeyboardArrowDown, contentDescription = null)
                    }
                }
            }
        }

        // Any error is shown between the list and the input, so it does not hide the messages.
        state.error?.let { error ->
            Text(
                text = error.resolve(),
                modifier = Modifier.fillMaxWidth().padding(vertical = Dimens.spacingSmall),
                color = AppColors.error,
                style = MaterialTheme.typography.bodySmall,
            )
        }

        // A total of zero or below hides this line.
        if (state.assistantTokenCount > 0) {
            Text(
                text = stringResource(Res.string.chat_thread_total_credits, state.assistantTokenCount),
                modifier = Modifier.padding(vertical = Dimens.spacingSmall),
                color = AppColors.gray500,
                style = MaterialTheme.typography.labelSmall,
            )
        }

        // When chatting is not allowed, the input is replaced entirely by the upgrade card, so no
        // Send intent can be raised from this panel.
        if (canChat) {
            ChatInput(
                input = state.input,
                onInputChange = { viewModel.handleIntent(ChatAction.SetInput(it)) },
                onSend = { viewModel.handleIntent(ChatAction.Send(sessionId)) },
                canSend = state.canSend,
                streaming = state.isStreaming,
                creditCost = creditCost,
            )
        } else {
            // onUpgrade is passed through untouched; the panel does not notify the ViewModel.
            UpgradeCard(onUpgrade)
        }
    }

    // The dialog is placed outside the Column so it does not take layout space in it.
    if (showClearConfirm) {
        // Confirming closes the dialog before sending ClearThread; dismissing or tapping outside
        // only resets the flag.
        AlertDialog(
            onDismissRequest = { showClearConfirm = false },
            confirmButton = {
                TextButton(
                    onClick = {
                        showClearConfirm = false
                        viewModel.handleIntent(ChatAction.ClearThread(sessionId))
                    },
                ) { Text("Clear") }
            },
            dismissButton = {
                TextButton(onClick = { showClearConfirm = false }) { Text("Cancel") }
            },
            title = { Text("Clear thread?") },
            text = {
                Text(
                    "All messages in this thread will be deleted. " +
                        "This does not affect MCP-side state.",
                )
            },
        )
    }
}

/**
 * Collects [events] and, whenever a [ChatScrollEvent.ScrollToBottom] is received,
 * scrolls to the last list item.
 *
 * The item count includes the streaming placeholder when one is shown, so the
 * target index is that count - 1.
 */
suspend fun collectScrollEvents(
    events: Flow<ChatScrollEvent>,
    state: StateFlow<ChatUiState>,
    scrollTo: suspend (Int) -> Unit,
) {
    // Suspends for as long as the flow is active; when called from a LaunchedEffect it ends only
    // when that effect is cancelled.
    events.collect { event ->
        if (event is ChatScrollEvent.ScrollToBottom) {
            // Reads state.value when the event arrives, not a composition snapshot, so a message
            // added just before the event is counted.
            val current = state.value
            val count = current.messages.size + if (current.isStreaming) 1 else 0
            // Guards an empty thread: with 0 rows the target would be -1, so nothing is scrolled.
            if (count > 0) {
                scrollTo(count - 1)
            }
        }
    }
}

private fun androidx.compose.foundation.lazy.LazyListState.isLastItemVisible(): Boolean {
    // With no laid-out rows the list counts as not at bottom; ChatPanel's itemCount > 0 check
    // keeps the button hidden in that case.
    val last = layoutInfo.visibleItemsInfo.lastOrNull() ?: return false
    // True only when the last visible row is the final item, e.g. 5 items with row 4 at least
    // partly visible.
    return last.index == layoutInfo.totalItemsCount - 1
}

/** Stable key from message id. */
private fun messageKey(m: ChatMessageDto): Any = m.id

/** Empty-state placeholder shown before any messages exist. */
@Composable
private fun EmptyChatState(modifier: Modifier = Modifier) {
    Column(
        modifier = modifier
            .fillMaxWidth()
            .padding(Dimens.spacingXLarge),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(
            text = stringResource(Res.string.chat_empty_title),
            color = AppColors.gray700,
            style = MaterialTheme.typography.titleMedium,
        )
        Spacer(modifier = Modifier.height(Dimens.spacingMedium))
        Text(
            text = stringResource(Res.string.chat_empty_subtitle),
            color = AppColors.gray500,
            style = MaterialTheme.typography.bodyMedium,
            textAlign = TextAlign.Center,
        )
    }
}

/**
 * Individual message bubble coloured by role.
 *
 * Assistant messages are rendered as Markdown via the multiplatform
 * markdown-renderer library; user messages as plain text.
 */
@Composable
internal fun MessageBubble(message: ChatMessageDto) {
    // Only the exact role string "user" is right-aligned plain text; every other role takes the
    // left-aligned Markdown path.
    val isUser = message.role == "user"
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = if (isUser) Arrangement.End else Arrangement.Start,
        verticalAlignment = Alignment.Top,
    ) {
        // Bubbles are capped at 520dp so long messages wrap instead of spanning wide screens.
        Surface(
            modifier = Modifier.widthIn(max = 520.dp),
            shape = RoundedCornerShape(Dimens.bubbleRadius),
            color = if (isUser) {
                AppColors.brand500.copy(alpha = 0.18f)
            } else {
                AppColors.gray100
            },
        ) {
            if (isUser) {
                Text(
                    text = message.content,
                    modifier = Modifier.padding(Dimens.spacingLarge),
                    color = AppColors.gray700,
                    style = MaterialTheme.typography.bodyMedium,
                )
            } else {
                // Assistant content is parsed as Markdown on every recomposition with this
                // content.
                Markdown(
                    content = message.content,
                    colors = markdownColor(
                        AppColors.gray700,
                        MaterialTheme.colorScheme.surfaceVariant,
                        MaterialTheme.colorScheme.surfaceVariant,
                        MaterialTheme.colorScheme.outlineVariant,
                    ),
                    typography = markdownTypography(),
                    modifier = Modifier.padding(Dimens.spacingLarge),
                )
            }
        }
    }
}

/** Assistant-side bubble shown while a reply is streaming. */
@Composable
private fun StreamingMessagePlaceholder() {
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top,
    ) {
        Surface(
            modifier = Modifier.widthIn(max = 520.dp),
            shape = RoundedCornerShape(Dimens.bubbleRadius),
            color = AppColors.gray100,
        ) {
            // Same shape and colour as an assistant bubble, so the spinner sits where the reply
            // will appear.
            CircularProgressIndicator(modifier = Modifier.padding(Dimens.spacingLarge))
        }
    }
}

/**
 * Message input row with send button and the per-message credit cost.
 * Enter sends (when [canSend]); Shift+Enter inserts a line break at the selection.
 */
@Composable
private fun ChatInput(
    input: String,
    onInputChange: (String) -> Unit,
    onSend: () -> Unit,
    canSend: Boolean,
    streaming: Boolean,
    creditCost: Int,
) {
    // Holds a TextFieldValue rather than a String so the selection survives edits; remember has no
    // key, so input seeds it only on first composition.
    var fieldValue by remember { mutableStateOf(TextFieldValue(input)) }

    // Sync external input changes into the local field, caret at the end.
    LaunchedEffect(input) {
        // Typing has already set fieldValue to the same text, so this skip keeps the caret where
        // the user put it; only outside changes, such as input becoming "", replace the field.
        if (input != fieldValue.text) {
            fieldValue = TextFieldValue(input, TextRange(input.length))
        }
    }

    Column(modifier = Modifier.fillMaxWidth().padding(top = Dimens.spacingMedium)) {
        Row(
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(Dimens.spacingMedium),
        ) {
            OutlinedTextField(
                value = fieldValue,
                onValueChange = {
                    fieldValue = it
                    onInputChange(it.text)
                },
                modifier = Modifier
                    .weight(1f)
                    .onPreviewKeyEvent { event ->
                        val isEnter = event.key == Key.Enter || event.key == Key.NumPadEnter
                        // Only KeyDown is handled; KeyUp returns false and passes through.
                        // Returning true on KeyDown consumes Enter, so the text field never
                        // inserts its own line break.
                        if (event.type == KeyEventType.KeyDown && isEnter) {
                            if (event.isShiftPressed) {
                                // Replaces the whole selection with one newline and puts the caret
                                // after it, e.g. "abcd" with selection 1..3 becomes "a\nd" with
                                // the caret at 2.
                                val selection = fieldValue.selection
                                val newText = fieldValue.text.replaceRange(selection.min, selection.max, "\n")
                                fieldValue = TextFieldValue(newText, TextRange(selection.min + 1))
                                // The new text is reported upward directly, because this path
                                // bypasses onValueChange.
                                onInputChange(newText)
                            } else if (canSend) {
                                onSend()
                            }
                            true
                        } else {
                            false
                        }
                    },
                enabled = !streaming,
                placeholder = { Text("Type a message…") },
                maxLines = 4,
                shape = RoundedCornerShape(Dimens.bubbleRadius),
            )
            // The button shares onSend with Enter and uses the same canSend gate.
            FilledIconButton(onClick = onSend, enabled = canSend) {
                Icon(Icons.AutoMirrored.Filled.Send, contentDescription = null)
            }
        }
        // The cost line is shown under the input whatever creditCost is, including zero.
        Text(
            text = stringResource(Res.string.chat_cost_per_message, creditCost),
            modifier = Modifier.padding(top = Dimens.spacingSmall),
            color = AppColors.gray500,
            style = MaterialTheme.typography.labelSmall,
        )
    }
}

/**
 * Upgrade prompt shown in place of the chat input when chatting is not allowed.
 * Shows a short explanation and an upgrade CTA button.
 * [onUpgrade] is called directly so the parent decides the navigation target.
 */
@Composable
private fun UpgradeCard(onUpgrade: () -> Unit) {
    Surface(
        modifier = Modifier.fillMaxWidth(),
        shape = MaterialTheme.shapes.medium,
        color = MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.4f),
    ) {
        Row(
            modifier = Modifier.padding(horizontal = Dimens.spacingLarge, vertical = Dimens.spacingMedium),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(Dimens.spacingLarge),
        ) {
            UpgradeBadge()
            Text(
                text = stringResource(Res.string.upgrade_locked_chat_subtitle),
                modifier = Modifier.weight(1f),
                color = AppColors.gray500,
                style = MaterialTheme.typography.bodySmall,
            )
            Button(onClick = onUpgrade) {
                Text(text = "Upgrade")
            }
        }
    }
}

/** Small lock badge that marks the upgrade card as a paid feature. */
@Composable
private fun UpgradeBadge() {
    // The icon is decorative and is not announced, because the adjacent text carries the meaning.
    Icon(
        Icons.Filled.Lock,
        contentDescription = null,
        modifier = Modifier.size(Dimens.iconSize),
        tint = AppColors.brand500,
    )
}

/** AnimatedVisibility for a Box inside a Column, where the Column's own overload may not be used. */
@Composable
private fun BoxAnimatedVisibility(
    visible: Boolean,
    modifier: Modifier,
    enter: androidx.compose.animation.EnterTransition,
    exit: androidx.compose.animation.ExitTransition,
    content: @Composable androidx.compose.animation.AnimatedVisibilityScope.() -> Unit,
) = AnimatedVisibility(visible, modifier, enter, exit, content = content)
