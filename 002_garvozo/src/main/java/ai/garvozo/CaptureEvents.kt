package ai.garvozo

import kotlinx.serialization.Serializable

/** The capture socket's `auto_finalized` event: the server closed the note on its own. */
@Serializable
data class CaptureAutoFinalizedDto(
    val noteId: String,
    val durationMs: Long,
)
