package app.ui

import ai.garvozo.TranscriptSegmentDto
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

/**
 * Adapts SessionRepository rows to the LocalSessionRecord values that TranscriptRepository callers
 * use. Its work runs in the given scope, which defaults to one on Dispatchers.IO.
 */
class SessionStoreImpl(
    private val repository: SessionRepository,
    scope: CoroutineScope = createScope("local-session-store", Dispatchers.IO),
) : TranscriptRepository {
    /**
     * One configuration serves two paths: createPending and updateMetadata encode speaker names
     * with it, and toSession decodes them, so the names are stored as a JSON object of strings.
     */
    private val json = Json {
        ignoreUnknownKeys = true
    }

    /**
     * Collection starts at once because sharing is Eager. Until the repository's first emission,
     * readers see an empty list. The records built here carry no segments, because toSession
     * defaults them to empty.
     */
    private val sessions = repository.observeSessions()
        .map { entities -> entities.map { it.toSession() } }
        .stateIn(scope, SharingStarted.Eagerly, emptyList())

    // Sessions left over from a previous run are marked as interrupted on startup.
    private val collectJob = scope.launch {
        // The rows this targets carry "PROCESSING", which is the status createPending writes. That
        // is why createPending waits for this job.
        repository.markProcessingSessionsFailed("interrupted by app restart")
    }

    override fun observePending(): StateFlow<List<LocalSessionRecord>> = sessions

    override suspend fun createPending(
        id: String,
        createdAtMs: Long,
        callEndedAtMs: Long,
        durationMs: Long,
        audioSource: String,
        language: String?,
        speakerNames: Map<String, String>,
        title: String?,
        wantSummaryOnSync: Boolean,
        ownerUserId: String?,
        workspaceId: String?,
    ) {
        // Let the startup cleanup finish first so it cannot touch the new session.
        collectJob.join()
        // The call start is set to createdAtMs. Detected language and error stay null until
        // saveTranscriptSegments or markError sets them. The sync attempt count starts at zero.
        repository.saveSession(
            LocalSessionEntity(
                id = id,
                status = "PROCESSING",
                createdAt = createdAtMs,
                callStartedAt = createdAtMs,
                callEndedAt = callEndedAtMs,
                durationMs = durationMs,
                language = language,
                detectedLanguage = null,
                audioSource = audioSource,
                error = null,
                speakerNamesJson = json.encodeToString(speakerNames),
                title = title,
                wantSummaryOnSync = wantSummaryOnSync,
                syncAttempts = 0,
                ownerUserId = ownerUserId,
                workspaceId = workspaceId,
            ),
        )
    }

    override suspend fun saveTranscriptSegments(
        id: String,
        segments: List<TranscriptSegmentDto>,
        detectedLanguage: String,
    ) {
        // An empty segment list records "NO_SPEECH". A list of three records "COMPLETED", with
        // orderIdx values 0, 1 and 2 following the input order.
        repository.saveSegments(
            sessionId = id,
            status = if (segments.isEmpty()) "NO_SPEECH" else "COMPLETED",
            detectedLanguage = detectedLanguage,
            segments = segments.mapIndexed { index, dto ->
                LocalTranscriptSegmentEntity(
                    sessionId = id,
                    orderIdx = index,
                    speakerId = dto.speakerId,
                    text = dto.text,
                    startTimeMs = dto.startTimeMs,
                    endTimeMs = dto.endTimeMs,
                )
            },
        )
    }

    override suspend fun markError(id: String, error: String) {
        // Stores the given text as the session's error along with the "ERROR" status.
        repository.updateSessionStatus(id, "ERROR", error)
    }

    override suspend fun updateMetadata(id: String, speakerNames: Map<String, String>) {
        repository.updateSpeakerNames(id, json.encodeToString(speakerNames))
    }

    override suspend fun queueForSync(id: String, wantSummaryOnSync: Boolean) {
        // Differs from removePending only in passing true where removePending passes false, and in
        // taking the summary flag from the caller rather than the stored row. Both calls pass 0 as
        // the last argument.
        repository.updateSessionFlags(id, true, wantSummaryOnSync, 0)
    }

    override suspend fun removePending(id: String) {
        // An unknown id makes this a no-op.
        val session = repository.findSession(id) ?: return
        // The stored summary preference is passed back unchanged, so clearing the pending flag
        // keeps it.
        repository.updateSessionFlags(id, false, session.wantSummaryOnSync, 0)
    }

    /**
     * Records loaded here, like those in observePending, leave segments empty; only getPending
     * fills them.
     */
    override suspend fun getAllPending(): List<LocalSessionRecord> =
        repository.loadSessions().map { session -> session.toSession() }

    override suspend fun getPending(id: String): LocalSessionRecord? {
        val session = repository.findSession(id) ?: return null
        // Segments are turned back into DTOs in the order getSegments returns them. orderIdx is
        // not carried into the DTO.
        val segments = repository.getSegments(id)
            .map { segment ->
                TranscriptSegmentDto(
                    speakerId = segment.speakerId,
                    text = segment.text,
                    startTimeMs = segment.startTimeMs,
                    endTimeMs = segment.endTimeMs,
                )
            }
        return session.toSession(segments)
    }

    override suspend fun incrementSyncAttempts(id: String): Int {
        repository.incrementSyncAttempts(id)
        // Returns the count as read back after the increment. If the session row is gone, it
        // returns 0.
        return repository.findSession(id)?.syncAttempts ?: 0
    }

    /**
     * Segments are removed before the session row they belong to: in SqlItemStore deleteSegments
     * removes the segments and deleteSession the row.
     * The pending list follows the database one query later, so this returns once the list has
     * dropped the row too: a caller that then lists the session's remote copy never finds it twice.
     */
    override suspend fun discardPending(id: String) {
        repository.deleteSegments(id)
        repository.deleteSession(id)
        // Because StateFlow replays its current value, this returns at once if the list already
        // lacks the id.
        sessions.first { list -> list.none { it.id == id } }
    }

    private fun LocalSessionEntity.toSession(
        segments: List<TranscriptSegmentDto> = emptyList(),
    ): LocalSessionRecord = LocalSessionRecord(
        id = id,
        status = status,
        createdAtMs = createdAt,
        callStartedAtMs = callStartedAt,
        callEndedAtMs = callEndedAt,
        durationMs = durationMs,
        audioSource = audioSource,
        language = language,
        detectedLanguage = detectedLanguage,
        error = error,
        speakerNames = runCatching {
            // Any decode failure yields an empty map, so one malformed row cannot fail the whole
            // session list.
            json.decodeFromString<Map<String, String>>(speakerNamesJson)
        }.getOrDefault(emptyMap()),
        title = title,
        syncPending = syncPending,
        wantSummaryOnSync = wantSummaryOnSync,
        syncAttempts = syncAttempts,
        ownerUserId = ownerUserId,
        workspaceId = workspaceId,
        segments = segments,
    )
}
