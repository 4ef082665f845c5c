package app.ui

import ai.garvozo.TranscriptSegmentDto

/**
 * One locally stored session: the metadata columns plus its transcript segments.
 */
data class LocalSessionRecord(
    val id: String,
    val status: String,
    val createdAtMs: Long,
    val callStartedAtMs: Long?,
    val callEndedAtMs: Long?,
    val durationMs: Long,
    val language: String?,
    val detectedLanguage: String?,
    val audioSource: String?,
    val error: String?,
    val speakerNames: Map<String, String>,
    val title: String?,
    val syncPending: Boolean,
    val wantSummaryOnSync: Boolean,
    val syncAttempts: Int,
    val ownerUserId: String?,
    val workspaceId: String?,
    val segments: List<TranscriptSegmentDto>,
)
