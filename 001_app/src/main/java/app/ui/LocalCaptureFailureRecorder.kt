package app.ui

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.first

/**
 * Records a local session entry for a capture that produced no audio.
 */
class LocalCaptureFailureRecorder(
    private val viewModel: RecordingViewModel,
    private val localId: String,
    private val startMillis: Long,
    private val durationMillis: Long,
    private val source: String
) {
    suspend operator fun invoke(coroutineScope: CoroutineScope) {
        try {
            // Unlike a normal session, no language or speaker names are stored and no summary is
            // asked for on sync.
            viewModel.transcriptRepository.createPending(
                id = localId, createdAtMs = startMillis, callEndedAtMs = startMillis + durationMillis,
                durationMs = durationMillis, audioSource = source,
                wantSummaryOnSync = false,
                ownerUserId = viewModel.uiState.value.user?.userId,
                workspaceId = viewModel.settings.activeWorkspaceId.first()
            )
            // If createPending throws, the error mark is skipped because both share one catch.
            viewModel.transcriptRepository.markError(localId, "no audio recorded")
        } catch (e: Throwable) {
            println("[RecordVM] Failed to record local capture failure: ${e.message}")
        }
    }
}
