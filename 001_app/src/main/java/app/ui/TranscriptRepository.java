package app.ui;

import ai.garvozo.TranscriptSegmentDto;

import java.util.List;
import java.util.Map;

import kotlin.Unit;
import kotlin.collections.MapsKt;
import kotlin.coroutines.Continuation;

import kotlinx.coroutines.flow.StateFlow;

/**
 * Pending local transcripts; observePending exposes the current list as a StateFlow.
 */
public interface TranscriptRepository {
    StateFlow<List<LocalSessionRecord>> observePending();

    Object createPending(String id, long startedAtMs, long callStartMs, long callEndMs, 
        String localDate, String showName, 
        Map<String, String> notes, String locale, boolean liveTranscription, 
        String ownerUserId, 
        String workspaceId, Continuation<? super Unit> continuation);

    /**
     * Fills defaults for the arguments whose mask bits are set: bit 64 notes, 128 locale, 256
     * liveTranscription, 512 ownerUserId, 1024 workspaceId.
     */
    static Object createPending$default(TranscriptRepository transcriptRepository, String id, long startedAtMs, long callStartMs, long callEndMs, String localDate, String showName, Map notes, String locale, boolean liveTranscription, String ownerUserId, String workspaceId, Continuation continuation, int mask, Object handler) {
        // A non-null handler means a super call with defaults, which this target rejects.
        if (handler != null) {
            throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: createPending");
        }
        if ((mask & 64) != 0) {
            // Omitted notes become an empty map, not null.
            notes = MapsKt.emptyMap();
        }
        if ((mask & 128) != 0) {
            locale = null;
        }
        if ((mask & 256) != 0) {
            liveTranscription = false;
        }
        if ((mask & 512) != 0) {
            ownerUserId = null;
        }
        if ((mask & 1024) != 0) {
            workspaceId = null;
        }
        return transcriptRepository.createPending(id, startedAtMs, callStartMs, callEndMs, localDate, showName, notes, locale, liveTranscription, ownerUserId, workspaceId, continuation);
    }

    /**
     * finalTitle is stored with the segments in the same call.
     */
    Object saveTranscriptSegments(String id, List<TranscriptSegmentDto> segments, String finalTitle, Continuation<? super Unit> continuation);

    Object updateTitle(String id, String title, Continuation<? super Unit> continuation);

    Object updateMetadata(String id, Map<String, String> keywords, Continuation<? super Unit> continuation);

    Object setPinned(String id, boolean pinned, Continuation<? super Unit> continuation);

    Object removePending(String id, Continuation<? super Unit> continuation);

    Object getAllPending(Continuation<? super List<LocalSessionRecord>> continuation);

    Object getPending(String id, Continuation<? super LocalSessionRecord> continuation);

    Object countSegments(String id, Continuation<? super Integer> continuation);

    Object discardPending(String sessionId, Continuation<? super Unit> continuation);
}
