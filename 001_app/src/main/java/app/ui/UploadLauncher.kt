package app.ui

import kotlinx.coroutines.CoroutineScope

class UploadLauncher(
    private val transport: LiveStreamClient.Streamer,
) {
    suspend operator fun invoke(coroutineScope: CoroutineScope) {
        try {
            // The stop frame goes without a duration (null); any thrown error is discarded.
            transport.stop(null)
        } catch (e: Throwable) {
            // Failures of the callback are ignored
        }
    }
}
