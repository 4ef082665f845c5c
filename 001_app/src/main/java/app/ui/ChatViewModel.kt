package app.ui

import ai.garvozo.chat.ChatMessageDto
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import garvozo.composeapp.generated.resources.Res
import garvozo.composeapp.generated.resources.chat_error_send

/**
 * Holds one chat thread's state; an injected scope replaces viewModelScope so callers can run the
 * launches elsewhere.
 */
class ChatViewModel(
    private val repository: ChatClient,
    private val scope: CoroutineScope? = null,
) : ViewModel() {
    private val stateFlow = MutableStateFlow(ChatUiState())
    val state: StateFlow<ChatUiState> = stateFlow.asStateFlow()
    /**
     * Capacity one with DROP_OLDEST means trySend never fails or suspends, and repeated scroll
     * requests collapse into the latest.
     */
    private val eventChannel = Channel<ChatScrollEvent>(1, onBufferOverflow = BufferOverflow.DROP_OLDEST)
    val events: Flow<ChatScrollEvent> = eventChannel.receiveAsFlow()

    private fun getScope(): CoroutineScope = scope ?: viewModelScope

    /**
     * Gives optimistic user messages unique local ids until the fetched list replaces them.
     */
    private var nextLocalId = 0

    /**
     * The thread most recently opened through LoadThread, or null before any has been opened.
     */
    private var currentSessionId: String? = null

    fun handleIntent(action: ChatAction) {
        when (action) {
            is ChatAction.LoadThread    -> loadConversation(action.sessionId)
            is ChatAction.SetInput      -> stateFlow.update { it.copy(input = action.text) }
            is ChatAction.Send          -> sendMessage(action.sessionId)
            is ChatAction.ClearThread   -> clearThread(action.sessionId)
            is ChatAction.ClearError    -> stateFlow.update { it.copy(error = null) }
        }
    }

    /**
     * Deletes the thread's messages on the server and only empties the local list on success.
     */
    private fun clearThread(sessionId: String) {
        getScope().launch {
            when (val result = repository.deleteMessages(sessionId)) {
                is Outcome.Success -> stateFlow.update { it.copy(messages = emptyList(), isStreaming = false, error = null) }
                is Outcome.Error -> stateFlow.update { it.copy(error = result.message) }
                else -> Unit
            }
        }
    }

    private fun loadConversation(sessionId: String) {
        currentSessionId = sessionId
        getScope().launch {
            // Reset the whole thread state and mark it as loading while the messages are fetched.
            stateFlow.update {
                // Clearing messages and input first keeps the previous thread from showing while
                // the new one loads.
                it.copy(isLoading = true, hasLoaded = false, messages = emptyList(), input = "", isStreaming = false, error = null)
            }
            when (val result = repository.fetchMessages(sessionId)) {
                is Outcome.Success -> stateFlow.update { it.copy(isLoading = false, hasLoaded = true, messages = result.data) }
                is Outcome.Error   -> stateFlow.update { it.copy(isLoading = false, hasLoaded = true, error = result.message) }
                else -> Unit
            }
        }
    }

    private fun sendMessage(sessionId: String) {
        val text = stateFlow.value.input.trim()
        // Blank input or a send already in flight is ignored, so only one send runs at a time.
        if (text.isBlank() || stateFlow.value.isStreaming) return

        // Snapshot the current assistant count so, after the POST, we can detect whether a new
        // reply has landed.
        val assistantCountBefore = stateFlow.value.messages.count { it.role == "assistant" }

        // Shown immediately as an optimistic entry; the fetched list later replaces it.
        val userMsg = ChatMessageDto(
            id        = "local-user-${nextLocalId++}",
            sessionId = sessionId,
            role      = "user",
            content   = text,
            0,
            "",
        )
        stateFlow.update {
            it.copy(
                messages  = it.messages + userMsg,
                input     = "",
                isStreaming = true,
                error     = null,
            )
        }
        eventChannel.trySend(ChatScrollEvent.ScrollToBottom)

        getScope().launch {
            // The fetch runs even if the POST failed, since the server may still have stored the
            // message.
            val postResult = repository.sendMessage(sessionId, text)
            val fetchResult = repository.fetchMessages(sessionId)
            // Another thread was opened meanwhile; this result belongs to a thread no longer shown.
            if (currentSessionId != null && currentSessionId != sessionId) return@launch
            // On a failed fetch, the current list, including the optimistic message, is kept.
            val fetched = (fetchResult as? Outcome.Success)?.data
            // Example: two assistant messages before and three after means a reply arrived.
            val newerArrived = fetched != null &&
                fetched.count { m -> m.role == "assistant" } > assistantCountBefore
            stateFlow.update {
                it.copy(
                    isStreaming = false,
                    messages  = fetched ?: it.messages,
                    // If the updated list contains a new assistant message, the reply is already
                    // visible — keep the error null. Otherwise use the POST's own error, or keep
                    // the existing one, falling back to a generic send error.
                    error     = when {
                        // A visible reply outweighs any POST error.
                        newerArrived -> null
                        postResult is Outcome.Error -> postResult.message
                        else -> it.error ?: ErrorMessage.Resource(Res.string.chat_error_send)
                    },
                )
            }
            eventChannel.trySend(ChatScrollEvent.ScrollToBottom)
        }
    }
}
