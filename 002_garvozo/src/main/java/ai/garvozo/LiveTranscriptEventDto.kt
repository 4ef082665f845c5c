package ai.garvozo

import kotlinx.serialization.Serializable

/** The capture socket's `transcript` event; a missing isFinal reads false. */
@Serializable
data class LiveTranscriptEventDto(
    val segments: List<TranscriptSegmentDto>,
    val isFinal: Boolean = false,
)
