package app.ui

import ai.garvozo.feature.record.upload.SystemAudioUploadQueue
import kotlinx.coroutines.CoroutineScope

/**
 * Runs `AppDirs.migrateRecordings()` and its follow-up side effects:
 *
 *   - Emit the `recordings_migrated` event when the migration reports changes.
 *   - Report a `RuntimeException` to the crash reporter when any file failed
 *     to move.
 *   - Kick `SystemAudioUploadQueue.startProcessing()` when any file was moved.
 *
 * Each step is isolated so a failure in one does not skip the others.
 */
class RecordingMigration(
    private val queue: SystemAudioUploadQueue,
) {
    /**
     * The scope parameter is never used; all work runs in the caller's coroutine, so this suspends
     * until migration and its follow-ups finish.
     */
    suspend fun runWith(scope: CoroutineScope) {
        val migrateResult = try {
            AppDirs.migrateRecordings()
        } catch (t: Throwable) {
            null
        }
        // With no changes, no event, crash report or queue kick happens, even if earlier calls
        // succeeded.
        if (migrateResult != null && migrateResult.hasChanges) {
            runCatching {
                Telemetry.dispatchEvent(
                    "recordings_migrated",
                    mapOf(
                        "moved" to migrateResult.moved,
                        "skipped" to migrateResult.skipped,
                        "failed" to migrateResult.failed,
                    ),
                )
            }
            if (migrateResult.failed > 0) {
                runCatching {
                    CrashReporter.captureException(
                        RuntimeException(
                            "recordings migration: ${migrateResult.failed} file(s) failed to move",
                        ),
                        extras = mapOf(
                            "moved" to migrateResult.moved.toString(),
                            "failed" to migrateResult.failed.toString(),
                        ),
                    )
                }
            }
            if (migrateResult.moved > 0) {
                // Only moved files give the queue new work; skipped or failed ones alone do not
                // start it.
                runCatching { queue.startProcessing() }
            }
        }
    }
}
