package ai.garvozo

import kotlinx.serialization.Serializable

/** Body of POST /summary/partial; the timestamps are the window's bounds. */
@Serializable
data class PartialRequest(
    val sessionId: String,
    val locale: String,
    val startTimestamp: Long,
    val endTimestamp: Long,
    val transcript: String,
)
