package ai.garvozo.chat

import kotlinx.serialization.Serializable

/**
 * Body for sending a chat message. [liveTranscript] is optional and omitted
 * when absent.
 */
@Serializable
data class SendChatMessageRequest(
    val content: String,
    val liveTranscript: String? = null,
)
