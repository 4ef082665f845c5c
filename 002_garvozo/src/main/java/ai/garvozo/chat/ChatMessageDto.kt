package ai.garvozo.chat

import kotlinx.serialization.Serializable

/**
 * One message of a session's chat thread; role is "user" or "assistant". createdAt is the
 * server's ISO time, empty on a message not yet stored.
 */
@Serializable
data class ChatMessageDto(
    val id: String,
    val sessionId: String,
    val role: String,
    val content: String,
    val tokenCount: Int = 0,
    val createdAt: String = "",
)
