/*
 * Decodes and encodes one session listing, with nested Topic and ActionItem types for its
 * structured summary. Only id, status and createdAt lack defaults, so kotlinx.serialization throws
 * when a body is missing any of them. Every other absent field falls back to null, false, zero or
 * an empty collection. sessionId defaults to id, so a body without it reads the same value for
 * both.
 */
package ai.garvozo.feature.history.data

import kotlinx.serialization.Serializable

/**
 * One recorded session as the server lists it (GET /summary), or a local session mapped by
 * SessionMapper. Times are ISO-8601 strings; speakerNames maps a speaker id ("0", "1" …) to a name.
 */
@Serializable
data class SummaryDto(
    val id: String,
    val sessionId: String = id,
    val status: String,
    val language: String? = null,
    val detectedLanguages: List<String> = emptyList(),
    val title: String? = null,
    val mode: String? = null,
    val createdAt: String,
    val startedAt: String? = null,
    val completedAt: String? = null,
    val callStartedAt: String? = null,
    val callEndedAt: String? = null,
    val speakerNames: Map<String, String> = emptyMap(),
    val error: String? = null,
    val storage: String? = null,
    val completed: Boolean = false,
    val workspaceId: String? = null,
    val isLocalOnly: Boolean? = null,
    val localSourceId: String? = null,
    val hasLocalTranscript: Boolean? = null,
    val processingProgress: Int? = null,
    val isRetryable: Boolean = false,
    val isSlowProcessing: Boolean = false,
    val busy: Boolean? = null,
    val summary: String? = null,
    val transcript: String? = null,
    val topics: List<Topic> = emptyList(),
    val tags: List<String> = emptyList(),
    val actionItems: List<ActionItem> = emptyList(),
    val decisions: List<String> = emptyList(),
    val questions: List<String> = emptyList(),
    val risks: List<String> = emptyList(),
    val participants: List<String> = emptyList(),
    val subject: String? = null,
    val source: String? = null,
    val owner: String? = null,
    val due: String? = null,
    val nextStep: String? = null,
    val keyQuote: String? = null,
    val sentiment: String? = null,
    /** Each speaker's share of the talk, as a fraction (0.25 = 25%). */
    val speakerShares: Map<String, Double>? = null,
    val transcriptionMode: String? = null,
    val docCount: Int = 0,
    val contextCount: Int = 0,
) {
    // A topic needs only a title; an absent summary decodes as an empty string, not null, so
    // readers test it for emptiness rather than for null.
    @Serializable
    data class Topic(val title: String, val summary: String = "")

    // Only task is required; owner and due read null when left out, and they are separate from the
    // session-level owner and due fields above.
    @Serializable
    data class ActionItem(val task: String, val owner: String? = null, val due: String? = null)
}
