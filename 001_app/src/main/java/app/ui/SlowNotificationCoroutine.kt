/*
 * Loads the localized slow-run title and message from compose resources and sends them through the
 * given NotificationSender; any exception is printed, not rethrown.
 */
package app.ui

import garvozo.composeapp.generated.resources.Res
import garvozo.composeapp.generated.resources.notification_slow_message
import garvozo.composeapp.generated.resources.notification_slow_title
import org.jetbrains.compose.resources.getString

internal suspend fun notifySlowRun(notifier: NotificationSender) {
    try {
        val title = getString(Res.string.notification_slow_title)
        val message = getString(Res.string.notification_slow_message)
        notifier.send(title, message)
    } catch (e: Exception) { e.printStackTrace() }
}
