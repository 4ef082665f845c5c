/*
 * Declares storage for recorded sessions and their transcript segments. It offers a Flow that
 * observes all sessions, one-off lookups and loads, and suspend writes for status, speaker names,
 * sync flags, sync attempts and segments.
 */
package app.ui

import kotlinx.coroutines.flow.Flow

/**
 * Session storage.
 */
interface SessionRepository {
    fun observeSessions(): Flow<List<LocalSessionEntity>>

    suspend fun findSession(id: String): LocalSessionEntity?

    suspend fun getSegments(sessionId: String): List<LocalTranscriptSegmentEntity>

    suspend fun saveSession(session: LocalSessionEntity)

    /**
     * Segments are removed separately from deleteSession, so a caller that wants both gone must
     * call both.
     */
    suspend fun deleteSegments(sessionId: String)

    suspend fun deleteSession(id: String)

    suspend fun updateSessionStatus(id: String, status: String, error: String)

    suspend fun updateSpeakerNames(id: String, speakerNamesJson: String)

    suspend fun updateSessionFlags(id: String, syncPending: Boolean, wantSummaryOnSync: Boolean, syncAttempts: Int)

    suspend fun incrementSyncAttempts(sessionId: String)

    suspend fun loadSessions(): List<LocalSessionEntity>

    suspend fun markProcessingSessionsFailed(error: String)

    /**
     * The status and detected language are written with the segments in one transaction.
     */
    suspend fun saveSegments(sessionId: String, status: String, detectedLanguage: String, segments: List<LocalTranscriptSegmentEntity>)
}
