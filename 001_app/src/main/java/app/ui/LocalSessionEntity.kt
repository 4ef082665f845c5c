package app.ui

/** A locally stored session — mirrors the fields of [LocalSession]. */
data class LocalSessionEntity(
    val id: String,
    val status: String,
    val createdAt: Long,
    val callStartedAt: Long?,
    val callEndedAt: Long?,
    val durationMs: Long,
    val language: String?,
    val detectedLanguage: String?,
    val audioSource: String?,
    val error: String?,
    /** The speaker-names map, JSON-encoded. */
    val speakerNamesJson: String,
    val title: String?,
    val syncPending: Boolean = false,
    val wantSummaryOnSync: Boolean = false,
    val syncAttempts: Int = 0,
    val ownerUserId: String? = null,
    val workspaceId: String? = null,
)
