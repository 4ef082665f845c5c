/*
 * Holds one row as read from local_transcript_segment; toString lists every column, including the
 * full text.
 */
package app.ui

data class LocalTranscriptSegment(
val rowId: Long,
val sessionId: String,
val orderIdx: Long,
val speakerId: Long,
val text: String,
val startTimeMs: Long,
val endTimeMs: Long?,
) {
    override fun toString(): String =
        "Local_transcript_segment(rowId=$rowId, sessionId=$sessionId, orderIdx=$orderIdx, speakerId=$speakerId, text=$text, startTimeMs=$startTimeMs, endTimeMs=$endTimeMs)"
}
