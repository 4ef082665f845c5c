/*
 * Converts LocalSession and LocalTranscriptSegment values into their entity types by copying every
 * field, in the entity constructor's order; the public toSession and toSegment only delegate to
 * the private mappers.
 */
package app.ui;

public final class SessionMappersKt {
    private static final LocalSessionEntity mapSession(LocalSession session) {
        // syncAttempts is narrowed to int with a plain cast, which does no range check; the
        // argument order must match the LocalSessionEntity constructor.
        return new LocalSessionEntity(session.getId(), session.getStatus(), session.getCreatedAt(), session.getCallStartedAt(), session.getCallEndedAt(), session.getDurationMs(), session.getLanguage(), session.getDetectedLanguage(), session.getAudioSource(), session.getError(), session.getSpeakerNamesJson(), session.getTitle(), session.getSyncPending(), session.getWantSummaryOnSync(), (int) session.getSyncAttempts(), session.getOwnerUserId(), session.getWorkspaceId());
    }

    private static final LocalTranscriptSegmentEntity mapSegment(LocalTranscriptSegment segment) {
        // orderIdx and speakerId are narrowed to int in the same unchecked way.
        return new LocalTranscriptSegmentEntity(segment.getRowId(), segment.getSessionId(), (int) segment.getOrderIdx(), (int) segment.getSpeakerId(), segment.getText(), segment.getStartTimeMs(), segment.getEndTimeMs());
    }

    public static final LocalSessionEntity toSession(LocalSession session) {
        return mapSession(session);
    }

    public static final LocalTranscriptSegmentEntity toSegment(LocalTranscriptSegment segment) {
        return mapSegment(segment);
    }
}
