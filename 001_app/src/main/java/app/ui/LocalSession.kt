/*
 * Holds the stored session fields with no defaults, so every value must be supplied; unlike
 * LocalSessionEntity, syncAttempts is a Long, and the speaker names stay a raw JSON string.
 */
package app.ui

/** A session row as read back from local storage. */
data class LocalSession(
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
    val speakerNamesJson: String,
    val title: String?,
    val syncPending: Boolean,
    val wantSummaryOnSync: Boolean,
    val syncAttempts: Long,
    val ownerUserId: String?,
    val workspaceId: String?,
) {
    /**
     * Prints all seventeen properties in declaration order under the label Local_session,
     * replacing the data-class default text that would start with LocalSession.
     */
    override fun toString(): String =
        "Local_session(id=$id, status=$status, createdAt=$createdAt, callStartedAt=$callStartedAt" +
            ", callEndedAt=$callEndedAt, durationMs=$durationMs, language=$language, detectedLanguage=$detectedLanguage" +
            ", audioSource=$audioSource, error=$error, speakerNamesJson=$speakerNamesJson, title=$title, syncPending=" +
            "$syncPending, wantSummaryOnSync=$wantSummaryOnSync, syncAttempts=$syncAttempts, ownerUserId=$ownerUserId" +
            ", workspaceId=$workspaceId)"
}
