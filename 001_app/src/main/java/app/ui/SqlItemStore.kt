/*
 * SqlItemStore serves session and transcript-segment storage from SQLDelight queries.
 * observeSessions gives a live flow of every session row. Every other member is a suspend call
 * that runs its query on Dispatchers.IO. Rows are converted into entity objects through
 * SessionMappersKt. saveSegments is the only multi-step write, and it runs inside one transaction.
 */
package app.ui

import app.cash.sqldelight.coroutines.asFlow
import app.cash.sqldelight.coroutines.mapToList
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.withContext

class SqlItemStore(
    private val database: LocalDatabase
) : SessionRepository {
    /**
     * All members share this single queries object from the database passed in.
     */
    private val queries = database.segmentQueries

    /**
     * asFlow re-runs getSessions each time the tables it reads change, and mapToList executes that
     * query on IO before each row is mapped.
     */
    override fun observeSessions(): Flow<List<LocalSessionEntity>> =
        queries.getSessions()
            .asFlow()
            .mapToList(Dispatchers.IO)
            .map { list: List<LocalSession> -> list.map { SessionMappersKt.toSession(it) } }

    override suspend fun loadSessions(): List<LocalSessionEntity> = withContext(Dispatchers.IO) {
        // This reads getPendingSyncSessions, not getSessions, so it may return fewer rows than
        // observeSessions emits.
        queries.getPendingSyncSessions().executeAsList().map { SessionMappersKt.toSession(it) }
    }

    override suspend fun findSession(id: String): LocalSessionEntity? = withContext(Dispatchers.IO) {
        // This returns null when no row has this id; executeAsOneOrNull throws if several rows
        // match.
        queries.getSession(id).executeAsOneOrNull()?.let { SessionMappersKt.toSession(it) }
    }

    override suspend fun getSegments(sessionId: String): List<LocalTranscriptSegmentEntity> =
        withContext(Dispatchers.IO) {
            queries.getSegments(sessionId).executeAsList().map { SessionMappersKt.toSegment(it) }
        }

    override suspend fun saveSession(session: LocalSessionEntity) = withContext(Dispatchers.IO) {
        // Arguments are positional and must follow upsertSession's column order; syncAttempts is
        // widened from Int to Long.
        queries.upsertSession(
            session.id, session.status, session.createdAt, session.callStartedAt, session.callEndedAt,
            session.durationMs, session.language, session.detectedLanguage, session.audioSource,
            session.error, session.speakerNamesJson, session.title,
            session.syncPending, session.wantSummaryOnSync, session.syncAttempts.toLong(),
            session.ownerUserId, session.workspaceId
        )
    }

    override suspend fun deleteSegments(sessionId: String) = withContext(Dispatchers.IO) {
        queries.deleteSegments(sessionId)
    }

    override suspend fun deleteSession(sessionId: String) = withContext(Dispatchers.IO) {
        queries.deleteSession(sessionId)
    }

    override suspend fun incrementSyncAttempts(sessionId: String) = withContext(Dispatchers.IO) {
        queries.incrementSyncAttempts(sessionId)
    }

    override suspend fun markProcessingSessionsFailed(error: String) = withContext(Dispatchers.IO) {
        queries.markProcessingSessionsFailed(error)
    }

    override suspend fun updateSessionFlags(
        sessionId: String,
        syncPending: Boolean,
        wantSummaryOnSync: Boolean,
        syncAttempts: Int
    ) = withContext(Dispatchers.IO) {
        // The id goes last, after the values being written, matching the query's parameter order.
        queries.updateSyncState(syncPending, wantSummaryOnSync, syncAttempts.toLong(), sessionId)
    }

    override suspend fun updateSpeakerNames(sessionId: String, speakerNamesJson: String) = withContext(Dispatchers.IO) {
        queries.updateSpeakerNames(speakerNamesJson, sessionId)
    }

    override suspend fun updateSessionStatus(sessionId: String, status: String, error: String) = withContext(Dispatchers.IO) {
        queries.updateSessionStatus(status, error, sessionId)
    }

    override suspend fun saveSegments(
        sessionId: String,
        status: String,
        language: String,
        segments: List<LocalTranscriptSegmentEntity>
    ) = withContext(Dispatchers.IO) {
        // The status update, the delete and all inserts commit together or roll back together. An
        // empty list leaves the session with no segments.
        database.transaction {
            queries.updateStatusAndLanguage(status, language, sessionId)
            queries.deleteSegments(sessionId)
            segments.forEach {
                queries.insertSegment(
                    it.sessionId, it.orderIdx.toLong(), it.speakerId.toLong(), it.text, it.startTimeMs, it.endTimeMs
                )
            }
        }
    }

}
