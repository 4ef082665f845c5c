package app.ui

import kotlinx.coroutines.CoroutineScope
import garvozo.composeapp.generated.resources.Res
import garvozo.composeapp.generated.resources.record_auto_finalized_notif_message
import garvozo.composeapp.generated.resources.record_auto_finalized_notif_title
import org.jetbrains.compose.resources.getString

/**
 * Emits a high-priority system notification that the recording was auto-finalized. Localized via
 * Compose Resources. Only emits when the platform supports system notifications.
 */
class UploadSizeHandler(
    private val viewModel: RecordingViewModel,
) {
    suspend operator fun invoke(coroutineScope: CoroutineScope) {
        // Any failure, including string lookup, is logged and swallowed so the caller is never
        // interrupted.
        try {
            // Strings are resolved before the support check, so lookup runs even when nothing is
            // sent.
            val title = getString(Res.string.record_auto_finalized_notif_title)
            val message = getString(Res.string.record_auto_finalized_notif_message)
            if (viewModel.notificationSender.isAvailable()) {
                viewModel.notificationSender.send(title, message, critical = true)
            }
        } catch (e: Throwable) {
            println("[RecordVM] Failed to emit auto-finalize notification: ${e.message}")
        }
    }
}
