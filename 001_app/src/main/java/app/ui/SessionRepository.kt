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

    suspend fun deleteSession(id: String)

    suspend fun finishSession(id: String)

    suspend fun updateSessionDetails(id: String, title: String, status: String)

    suspend fun updateSessionStatus(id: String, status: String)

    /**
     * Replaces all three sync flags in one call, so callers pass current values for the ones they
     * keep.
     */
    suspend fun updateSessionFlags(id: String, syncPending: Boolean, wantSummaryOnSync: Boolean, syncAttempts: Int)

    suspend fun clearSegments(sessionId: String)

    suspend fun loadSessions(): List<LocalSessionEntity>

    suspend fun archiveSession(id: String)

    /**
     * The status and detected language are written with the segments in one transaction.
     */
    suspend fun saveSegments(sessionId: String, status: String, detectedLanguage: String, segments: List<LocalTranscriptSegmentEntity>)
}
