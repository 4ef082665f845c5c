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
            viewModel.audioSource.createPending(
                id = localId, createdAtMs = startMillis, callEndedAtMs = startMillis + durationMillis,
                durationMs = durationMillis, audioSource = source,
                wantSummaryOnSync = false,
                ownerUserId = viewModel.uiState.value.user?.userId,
                workspaceId = viewModel.settings.activeWorkspaceId.first()
            )
            // If createPending throws, the title update is skipped because both share one catch.
            viewModel.audioSource.updateTitle(localId, "no audio recorded")
        } catch (e: Throwable) {
            println("[RecordVM] Failed to record local capture failure: ${e.message}")
        }
    }
}
