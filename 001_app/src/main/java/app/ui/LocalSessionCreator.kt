/*
 * Persists a pending transcript record for a finished local recording, then queues its audio,
 * extra segment files and selected local model for transcription. The two steps sit in separate
 * try blocks, so a failed record insert is only logged and the enqueue is still attempted. The
 * pinned flag sets both wantSummaryOnSync and generateSummary, and a null metadata map is stored
 * as empty speaker names.
 */
package app.ui

import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.first

/**
 * Creates the local session record and enqueues the audio for processing.
 */
class LocalSessionCreator(
    private val viewModel: RecordingViewModel,
    private val localId: String,
    private val audioFile: File,
    private val fileName: String,
    private val language: String?,
    private val segments: List<File>,
    private val startMillis: Long,
    private val durationMillis: Long,
    private val source: String,
    private val metadata: Map<String, String>?,
    private val pinned: Boolean
) {
    suspend operator fun invoke(coroutineScope: CoroutineScope) {
        try {
            // The end time is start plus duration, e.g. 1000 + 5000 gives 6000.
            viewModel.transcriptRepository.createPending(
                id = localId, createdAtMs = startMillis, callEndedAtMs = startMillis + durationMillis,
                durationMs = durationMillis, audioSource = source,
                language = language,
                speakerNames = metadata.orEmpty(), wantSummaryOnSync = pinned,
                ownerUserId = viewModel.uiState.value.user?.userId,
                workspaceId = viewModel.settings.activeWorkspaceId.first()
            )
        } catch (e: Throwable) {
            println("[RecordVM] Failed to create local session record: ${e.message}")
        }

        // This catches Exception, not Throwable, so Errors from enqueueing reach the caller.
        try {
            println("[RecordVM] Queuing $fileName for local transcription")
            EnqueueSessionCoroutine.enqueueSession(
                store = viewModel.jobStore,
                sessionId = localId,
                file = audioFile,
                generateSummary = pinned,
                localModelId = viewModel.uiState.value.selectedLocalModel.id,
                extraFiles = segments,
                language = language,
            )
        } catch (e: Exception) {
            println("[RecordVM] Failed to enqueue local session: ${e.message}")
        }
    }
}
