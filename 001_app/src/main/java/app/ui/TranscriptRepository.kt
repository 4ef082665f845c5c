/*
 * Declares storage for sessions recorded on this device that are waiting for sync. It covers a
 * StateFlow of pending records, creation with optional metadata, saving transcript segments, error
 * marking, speaker-name updates, queueing for sync with a summary flag, counting sync attempts,
 * and removal.
 */
package app.ui

import ai.garvozo.TranscriptSegmentDto
import kotlinx.coroutines.flow.StateFlow

interface TranscriptRepository {
    /**
     * A StateFlow, so a new collector gets the current pending list right away.
     */
    fun observePending(): StateFlow<List<LocalSessionRecord>>

    // Omitted speaker names become an empty map, not null.
    suspend fun createPending(
        id: String, createdAtMs: Long, callEndedAtMs: Long, durationMs: Long,
        audioSource: String, language: String? = null,
        speakerNames: Map<String, String> = emptyMap(), title: String? = null, wantSummaryOnSync: Boolean = false,
        ownerUserId: String? = null,
        workspaceId: String? = null,
    )

    /**
     * detectedLanguage is stored with the segments in the same call.
     */
    suspend fun saveTranscriptSegments(id: String, segments: List<TranscriptSegmentDto>, detectedLanguage: String)

    suspend fun markError(id: String, error: String)

    suspend fun updateMetadata(id: String, speakerNames: Map<String, String>)

    suspend fun queueForSync(id: String, wantSummaryOnSync: Boolean)

    suspend fun removePending(id: String)

    suspend fun getAllPending(): List<LocalSessionRecord>

    suspend fun getPending(id: String): LocalSessionRecord?

    suspend fun incrementSyncAttempts(id: String): Int

    suspend fun discardPending(sessionId: String)
}
