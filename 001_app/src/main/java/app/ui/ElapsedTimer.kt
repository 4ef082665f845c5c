/*
 * Sends desktop notifications by choosing a path from OsDetector.currentOs. On Linux it tries the
 * sandbox portal first and falls back to notify-send; on macOS it uses osascript; on Windows it
 * shows a PowerShell balloon tip, each run as an external process. send returns once the process
 * has started. The Linux and macOS paths check the exit code asynchronously when the process ends
 * and only log failures. isAvailable probes for the same tools with which, and the argument lists
 * and script come from NotificationScripts.kt.
 */
package app.ui

import ai.garvozo.util.PortalNotification
import java.util.concurrent.TimeUnit

/**
 * Cross-platform notification sender
 */
class ElapsedTimer : NotificationSender {

    /**
     * An unknown OS value is only logged and nothing is thrown; the macOS path ignores timeoutMs
     * and critical.
     */
    override fun send(title: String, message: String, timeoutMs: Long, critical: Boolean) {
        when (OsDetector.currentOs) {
            OperatingSystem2.LINUX -> showLinux(title, message, timeoutMs, critical)
            OperatingSystem2.MACOS -> showMacOs(title, message)
            OperatingSystem2.WINDOWS -> showWindows(title, message, timeoutMs, critical)
            else -> println(
                "[DesktopNotificationManager] Unsupported OS: ${OsDetector.currentOs}"
            )
        }
    }

    override fun isAvailable(): Boolean = when (OsDetector.currentOs) {
        // A sandboxed Linux process counts as available even without notify-send, because
        // showLinux tries the portal first.
        OperatingSystem2.LINUX -> SandboxDetector.isSandboxed || commandExists("notify-send")
        OperatingSystem2.MACOS -> commandExists("osascript")
        OperatingSystem2.WINDOWS -> commandExists("powershell")
        else -> false
    }

    /**
     * Plays the system beep through AWT; no notification is sent.
     */
    override fun dispatchPrimary() {
        java.awt.Toolkit.getDefaultToolkit().beep()
    }

    private fun commandExists(command: String): Boolean {
        // On Windows the check is skipped and returns true, so the powershell case in isAvailable
        // is always true there.
        if (OsDetector.isWindows) return true
        return try {
            val pb = ProcessBuilder("which", command)
            val proc = pb.start()
            // If the process has not exited within a second, exitValue throws
            // IllegalThreadStateException, which the catch turns into false.
            proc.waitFor(1, TimeUnit.SECONDS)
            proc.exitValue() == 0
        } catch (e: Exception) {
            false
        }
    }

    // -------------------------------------------------------------------------
    // Linux — notify-send
    // -------------------------------------------------------------------------
    private fun showLinux(title: String, message: String, timeoutMs: Long, critical: Boolean) {
        if (SandboxDetector.isSandboxed && PortalNotification.send(title, message, critical)) {
            return
        }
        try {
            val urgency    = if (critical) "critical" else "normal"
            // Critical notifications pass 0 instead of the caller's timeout, together with
            // critical urgency.
            val expireTime = if (critical) 0L else timeoutMs
            // onExit runs checkNotifySendExit once the process ends, so this method returns
            // without waiting for it.
            ProcessBuilder(
                "notify-send",
                title, message,
                "--urgency=$urgency",
                "--expire-time=$expireTime",
                "-a", "Garvozo"
            ).start().onExit().thenAccept(::checkNotifySendExit)
        } catch (e: Exception) {
            e.printStackTrace()
            println("[DesktopNotificationManager] Linux notification failed: ${e.message}")
        }
    }

    private fun checkNotifySendExit(proc: Process) {
        if (proc.exitValue() != 0) {
            println("[DesktopNotificationManager] notify-send exited ${proc.exitValue()}; the notification was not shown")
        }
    }

    // -------------------------------------------------------------------------
    // macOS — osascript
    // -------------------------------------------------------------------------
    private fun showMacOs(title: String, message: String) {
        try {
            ProcessBuilder(buildOsascriptArgs(title, message)).start()
                .onExit().thenAccept(::checkOsascriptExit)
        } catch (e: Exception) {
            e.printStackTrace()
            println("[DesktopNotificationManager] macOS notification failed: ${e.message}")
        }
    }

    private fun checkOsascriptExit(proc: Process) {
        if (proc.exitValue() != 0) {
            println("[DesktopNotificationManager] osascript exited ${proc.exitValue()}; the notification was not shown")
        }
    }

    // -------------------------------------------------------------------------
    // Windows — PowerShell BalloonTip
    // -------------------------------------------------------------------------
    private fun showWindows(title: String, message: String, timeoutMs: Long, critical: Boolean) {
        try {
            // The clamp binds to timeoutMs only: critical always gets 30000, while a non-critical
            // 50 becomes 100 and 60000 becomes 30000.
            val displayDuration = if (critical) 30_000L else timeoutMs
                .coerceIn(100L, 30_000L)

            val script = buildWindowsScript(displayDuration)

            val pb = ProcessBuilder("powershell", "-NoProfile", "-NonInteractive", "-Command", script)
            // The text is passed as environment variables, not spliced into the script.
            pb.environment()["GARVOZO_NOTIF_TITLE"] = title
            pb.environment()["GARVOZO_NOTIF_MSG"] = message
            pb.start()
        } catch (e: Exception) {
            e.printStackTrace()
            println("[DesktopNotificationManager] Windows notification failed: ${e.message}")
        }
    }
}
