package app.ui

import kotlinx.coroutines.CoroutineScope

class UploadLauncher(
    private val transport: RecordingEvent.Transport,
) {
    suspend operator fun invoke(coroutineScope: CoroutineScope) {
        try {
            // null is passed as the watchdog argument; any thrown error is discarded.
            transport.startWatchdog(null)
        } catch (e: Throwable) {
            // Failures of the callback are ignored
        }
    }
}
