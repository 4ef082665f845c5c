package ai.garvozo

import kotlinx.serialization.Serializable

/**
 * One transcript segment as the server, the live stream and the local store carry it; times are
 * milliseconds from the start of the recording.
 */
@Serializable
data class TranscriptSegmentDto(
    val speakerId: Int,
    val text: String,
    val startTimeMs: Long,
    val endTimeMs: Long? = null,
) {
    // Names some readers use for the same values.
    val speaker: Int get() = speakerId
    /**
     * These are getters with no backing field, so serialization skips them and the JSON keeps only
     * the four constructor fields.
     */
    val speakerShort: Int get() = speakerId
    val startMs: Long get() = startTimeMs
    val startTime: Long get() = startTimeMs
    val endTime: Long? get() = endTimeMs
}
