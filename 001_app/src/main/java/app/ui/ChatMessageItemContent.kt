/*
 * Wraps a message list so a lazy list can render the entry at a given index as a MessageBubble; an
 * out-of-range index throws.
 */
package app.ui

import ai.garvozo.chat.ChatMessageDto
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

class ChatMessageItemContent(private val messages: List<ChatMessageDto>) {
    @Composable fun renderItem(scope: LazyItemScope, index: Int) = MessageBubble(messages[index])
}
