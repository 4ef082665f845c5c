package ai.garvozo.feature.history.data

import kotlinx.serialization.Serializable

/**
 * Holds the request shape for local transcript uploads; the nested class is kotlinx-serialized, so
 * renaming a property changes the field name sent on the wire unless a serial name is pinned.
 */
class HistoryRepository {

    /**
     * Body of a local transcript upload: the locally captured segments plus
     * optional metadata about the recording.
     */
    @Serializable
    data class LocalTranscriptRequest(
        val segments: List<LocalSegment>,
        val language: String? = null,
        val wantSummary: Boolean? = true,
        val detectedLanguage: String? = null,
        /** Identity of the model that produced the segments. */
        val modelId: String? = null,
        val append: Boolean? = null,
        /** Recording start/end in milliseconds. */
        val startedAtMs: Long? = null,
        val endedAtMs: Long? = null,
        /** Display names of the speakers, keyed by string. */
        val speakerNames: Map<String, String>? = null,
        /** Workspace the transcript belongs to. */
        val workspaceId: String? = null,
    )
}
