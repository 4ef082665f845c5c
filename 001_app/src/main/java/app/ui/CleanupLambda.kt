/*
 * Starts the session sync manager's loop when runSuspend is called.
 */
package app.ui

internal class CleanupLambda(
    private val syncManager: SessionSyncManager,
) {
    suspend fun runSuspend() {
        syncManager.startSyncLoop()
    }
}
