package app.ui

import ai.garvozo.feature.history.data.HistoryRepository
import kotlin.time.DurationUnit
import kotlin.time.toDuration
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.firstOrNull

/**
 * Moves locally-buffered sessions to the account when one is present.
 *
 * The sync loop waits on [sendSignal] and also runs again once
 * [syncTimeout] passes without a signal.
 */
class SessionSyncManager(
    private val syncApi: TranscriptRepository,
    private val historyRepository: HistoryRepository,
    private val accountStore: AuthService,
    private val sessionStore: SettingsStore,
    /** App-lifetime scope for the sync loop. */
    private val scope: CoroutineScope = createScope("session-sync", Dispatchers.IO),
) {
    /**
     * True when a signed-in account that is not a guest is present.
     */
    private fun isSignedIn(): Boolean {
        // A guest has no auth session, only the guest scope.
        return accountStore.currentSession() != null && accountStore.observeUser().value != null
    }

    /** Signalled by [signalSync] to wake the sync loop. */
    private val sendSignal = Channel<Unit>(Channel.CONFLATED)

    /** Reference to the sync loop so [startSyncLoop] doesn't start a second one. */
    private var syncJob: Job? = null

    /**
     * Single-emission events the UI consumes to surface one-shot
     * feedback on the current screen.
     */
    sealed class SyncEvent {
        abstract val sessionId: String
        /** The session was sent to the user's account. */
        data class Sent(override val sessionId: String) : SyncEvent()
        /** The upload failed; [willRetry] tells whether the session stays queued. */
        data class Failed(
            override val sessionId: String,
            val message: ErrorMessage,
            val willRetry: Boolean,
        ) : SyncEvent()
    }

    /**
     * With no replay and 16 extra slots, tryEmit succeeds while collectors keep up; once the
     * buffer is full, tryEmit returns false and the event is dropped. Events emitted with no
     * collector are lost.
     */
    private val mutableEvents = MutableSharedFlow<SyncEvent>(
        extraBufferCapacity = 16,
    )

    /** Sync events for the UI. */
    val events: SharedFlow<SyncEvent> = mutableEvents.asSharedFlow()

    /**
     * Poke the send-loop. The loop waits on [sendSignal]; callers
     * with new data invoke this.
     */
    fun signalSync() {
        // The channel is conflated, so many signals before the loop wakes collapse into one pass
        // and trySend never suspends.
        sendSignal.trySend(Unit)
    }

    /**
     * Stores the session's upload choice and pokes the sync loop.
     */
    suspend fun queueSession(
        sessionId: String,
        wantSummaryOnSync: Boolean,
    ) {
        syncApi.queueForSync(sessionId, wantSummaryOnSync)
        signalSync()
    }

    /**
     * Re-queues a stored session and kicks the sync loop so an upload
     * starts promptly. Does nothing without a signed-in account.
     */
    suspend fun syncSession(sessionId: String) {
        if (!isSignedIn()) {
            // No account present: nothing to sync to.
            return
        }
        val row = syncApi.getPending(sessionId) ?: return
        // A session not marked for upload waits until the guest trial
        // offer has been seen.
        if (!row.wantSummaryOnSync) {
            val trialSeen = try {
                // An empty flow or a failure counts as seen, so an unreadable setting never blocks
                // the upload.
                sessionStore.guestTrialOfferSeen.firstOrNull() ?: true
            } catch (_: Throwable) {
                true
            }
            if (!trialSeen) return
        }
        syncApi.queueForSync(sessionId, row.wantSummaryOnSync)
        signalSync()
    }

    fun startSyncLoop() {
        // A finished or cancelled job is replaced; an active one is kept, so repeated calls never
        // start a second loop.
        if (syncJob != null && syncJob!!.isActive) return
        syncJob = scope.launch {
            // Drains anything already queued before the first wait, so rows left from an earlier
            // run don't sit until the first signal or timeout.
            syncPending()
            while (isActive) {
                // Wake on a signal, or after the timeout with nothing
                // signalled.
                withTimeoutOrNull(syncTimeout) { sendSignal.receive() }
                syncPending()
            }
        }
    }

    suspend fun syncPending() {
        // A failed read is treated as an empty queue, so the loop simply waits for the next signal
        // or timeout.
        val all = try { syncApi.getAllPending() } catch (_: Throwable) { emptyList() }
        if (all.isEmpty()) return
        // Resolve current user once — used to scope the loop to
        // this user's rows.
        val currentUserId = try {
            (accountStore.observeEvents().firstOrNull() as? AuthState.Authenticated)
                ?.session?.user?.id
        } catch (_: Throwable) { null }
        for (pending in all) {
            // Skip other users' rows.
            val owner = pending.ownerUserId
            // Rows with no owner are synced for any user; owned rows are only synced when they
            // match the resolved user, and a null user skips every owned row.
            if (owner != null && owner != currentUserId) continue
            // Each row is isolated so one unexpected throw does not stop the remaining rows in
            // this pass.
            try {
                syncOne(pending.id)
            } catch (t: Throwable) {
                println("[Sync] syncOne(${pending.id}) failed unexpectedly: ${t.message}")
            }
        }
    }

    private suspend fun syncOne(sessionId: String) {
        val row = syncApi.getPending(sessionId) ?: return
        // Rows already marked as not pending are skipped even though getPending returned them.
        if (!row.syncPending) return

        // ---- Ownership gate ------------------------------------
        if (row.segments.isEmpty()) {
            // Nothing worth uploading; remove it from the queue.
            syncApi.removePending(sessionId)
            return
        }
        // A row owned by someone other than the current user stays queued.
        if (row.ownerUserId != null) {
            val currentUserId = try {
                (accountStore.observeEvents().firstOrNull() as? AuthState.Authenticated)
                    ?.session?.user?.id
            } catch (_: Throwable) { null }
            // When no authenticated user resolves, currentUserId is null and any owned row is left
            // queued rather than uploaded to whoever is signed in.
            if (row.ownerUserId != currentUserId) {
                println(
                    "[Sync] Session ${sessionId} owner (${row.ownerUserId}) != current user; leaving queued.",
                )
                return
            }
        }

        // Map the staged segments into the upload's segment shape; a
        // missing end time falls back to the start time.
        val segments = row.segments.map { s ->
            HistoryRepository.LocalSegment(
                speakerId = s.speakerId,
                text = s.text,
                startTimeMs = s.startTimeMs,
                endTimeMs = s.endTimeMs ?: s.startTimeMs,
            )
        }

        // Sessions without a recorded call start use the row's creation time, so the upload always
        // carries a start timestamp.
        val callStart = row.callStartedAtMs ?: row.createdAtMs
        when (
            val result = historyRepository.uploadLocalTranscript(
                summaryId = sessionId,
                segments = segments,
                language = row.language.orEmpty(),
                wantSummary = row.wantSummaryOnSync,
                detectedLanguage = row.detectedLanguage.orEmpty(),
                startedAtMs = callStart,
                endedAtMs = row.callEndedAtMs,
                speakerNames = row.speakerNames,
                workspaceId = row.workspaceId,
            )
        ) {
            is Outcome.Success -> {
                // Re-read to see whether the session still exists locally.
                val afterUpload = try { syncApi.getPending(sessionId) } catch (_: Throwable) { null }
                val serverSummaryId = result.data.summaryId
                // A null re-read means the session was deleted locally while the upload ran. A
                // missing server id leaves nothing to delete remotely, so the staged copy is
                // discarded in that case too.
                if (afterUpload != null || serverSummaryId == null) {
                    // Session still exists locally or the upload didn't
                    // return a server id. Discard the staged local copy.
                    syncApi.discardPending(sessionId)
                } else {
                    // The session was deleted during the upload, so
                    // delete the server copy rather than keep an account
                    // row for a session the user no longer has.
                    println(
                        "[Sync] Session $sessionId was deleted during upload; " +
                            "removing the server copy $serverSummaryId.",
                    )
                    // Cleanup is best effort: a failed delete or refresh is swallowed and no Sent
                    // event is emitted, since the user no longer has this session.
                    try { historyRepository.deleteSummary(serverSummaryId).collect { } } catch (_: Throwable) { }
                    try { historyRepository.refreshSummaries() } catch (_: Throwable) { }
                    return
                }
                println(
                    "[Sync] Session $sessionId sent to the account; local staging row removed.",
                )
                // A refresh failure does not undo the upload; the Sent event still fires.
                try { historyRepository.refreshSummaries() } catch (_: Throwable) { }
                mutableEvents.tryEmit(SyncEvent.Sent(sessionId = sessionId))
            }
            is Outcome.Error -> {
                when (result.kind) {
                    // Transient. Row stays pending for a later pass.
                    ErrorKind.Network, ErrorKind.Auth -> {
                        println("[Sync] Session $sessionId upload deferred (${result.kind}); staying queued.")
                        mutableEvents.tryEmit(
                            SyncEvent.Failed(
                                sessionId = sessionId,
                                message = result.message,
                                willRetry = true,
                            ),
                        )
                    }
                    // Other failures count as an attempt. After five,
                    // the row is taken off the queue so it doesn't
                    // retry forever.
                    else -> {
                        // The value from incrementSyncAttempts is the attempt count here: at 5 or
                        // more the row is removed from the queue and the event reports willRetry =
                        // false; below 5 the row stays queued and a later pass tries again.
                        val retries = syncApi.incrementSyncAttempts(sessionId)
                        if (retries >= 5) {
                            println("[Sync] Session $sessionId failed $retries times; parking it off the queue.")
                            syncApi.removePending(sessionId)
                        }
                        mutableEvents.tryEmit(
                            SyncEvent.Failed(
                                sessionId = sessionId,
                                message = result.message,
                                willRetry = retries < 5,
                            ),
                        )
                    }
                }
            }
            // Nothing to report for this outcome.
            is Outcome.Idle -> Unit
        }
    }

    companion object {
        /**
         * How long the sync loop waits for a signal before it syncs
         * pending sessions again anyway.
         */
        private val syncTimeout = 60.toDuration(DurationUnit.SECONDS)
    }
}
