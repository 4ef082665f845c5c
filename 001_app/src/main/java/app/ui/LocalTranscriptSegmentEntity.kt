package app.ui

/** A stored transcript segment of a local session. */
data class LocalTranscriptSegmentEntity(
    val rowId: Long = 0,
    val sessionId: String,
    val orderIdx: Int,
    val speakerId: Int,
    val text: String,
    val startTimeMs: Long,
    val endTimeMs: Long?,
)
