package ai.garvozo.util

import java.util.UUID
import java.util.concurrent.TimeUnit

/**
 * Notifications through the XDG desktop portal (org.freedesktop.portal.Notification), the way a
 * sandboxed (Flatpak/Snap) app reaches the desktop; called over D-Bus with `gdbus`.
 */
object PortalNotification {
    /** True when the portal accepted the notification. */
    fun send(title: String, message: String, critical: Boolean): Boolean = try {
        // Backslashes are escaped before single quotes, so the text stays inside a single-quoted
        // GVariant string. The reverse order would double the backslashes that the quote escape
        // adds.
        fun quote(s: String) = "'" + s.replace("\\", "\\\\").replace("'", "\\'") + "'"
        val priority = if (critical) "urgent" else "normal"
        // A fresh random id for each call keeps one notification from replacing an earlier one.
        val proc = ProcessBuilder(
            "gdbus", "call", "--session",
            "--dest", "org.freedesktop.portal.Desktop",
            "--object-path", "/org/freedesktop/portal/desktop",
            "--method", "org.freedesktop.portal.Notification.AddNotification",
            "garvozo-" + UUID.randomUUID(),
            "{'title': <${quote(title)}>, 'body': <${quote(message)}>, 'priority': <'$priority'>}",
        ).redirectErrorStream(true).start()
        // The wait is at most 3 seconds; a process still running by then counts as not accepted.
        proc.waitFor(3, TimeUnit.SECONDS) && proc.exitValue() == 0
    } catch (e: Exception) {
        // A missing gdbus or any other start failure returns false instead of throwing.
        false
    }
}
