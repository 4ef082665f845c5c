/*
 * Chat screen state whose token total and send flag are recomputed from stored fields on every
 * read.
 */
package app.ui

import ai.garvozo.chat.ChatMessageDto

data class ChatUiState(
    val isLoading: Boolean = false,
    val hasLoaded: Boolean = false,
    val messages: List<ChatMessageDto> = emptyList(),
    val input: String = "",
    val isStreaming: Boolean = false,
    val error: ErrorMessage? = null,
) {
    val assistantTokenCount: Int
        get() = messages
            .filter { it.role == "assistant" }
            .sumOf { it.tokenCount }

    /**
     * Blank input like "  " or an active stream blocks sending.
     */
    val canSend: Boolean
        get() = input.isNotBlank() && !isStreaming
}
