package app.ui;

import java.util.List;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import kotlinx.coroutines.flow.Flow;

/**
 * Session storage; methods taking a Continuation are Kotlin suspend functions.
 */
public interface SessionRepository {
    Flow<List<LocalSessionEntity>> observeSessions();

    Object findSession(String id, Continuation<? super LocalSessionEntity> continuation);

    Object getSegments(String sessionId, Continuation<? super List<LocalTranscriptSegmentEntity>> continuation);

    Object saveSession(LocalSessionEntity session, Continuation<? super Unit> continuation);

    Object deleteSession(String id, Continuation<? super Unit> continuation);

    Object finishSession(String id, Continuation<? super Unit> continuation);

    Object updateSessionDetails(String id, String title, String status, Continuation<? super Unit> continuation);

    Object updateSessionStatus(String id, String status, Continuation<? super Unit> continuation);

    /**
     * Replaces all three sync flags in one call, so callers pass current values for the ones they
     * keep.
     */
    Object updateSessionFlags(String id, boolean syncPending, boolean wantSummaryOnSync, int syncAttempts, Continuation<? super Unit> continuation);

    Object clearSegments(String sessionId, Continuation<? super Unit> continuation);

    Object loadSessions(Continuation<? super List<LocalSessionEntity>> continuation);

    Object archiveSession(String id, Continuation<? super Unit> continuation);

    /**
     * Owner and workspace ids are passed alongside the segments for the stored rows.
     */
    Object saveSegments(String sessionId, String ownerUserId, String workspaceId, List<LocalTranscriptSegmentEntity> segments, Continuation<? super Unit> continuation);
}
