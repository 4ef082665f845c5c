/*
 * Builds the command lines for the macOS and Windows notification paths; neither script embeds the
 * text, since AppleScript reads title and message from argv and PowerShell reads them from
 * environment variables.
 */
package app.ui

internal fun appleScriptLines(): List<String> = listOf(
    "on run argv",
    "set notifTitle to item 1 of argv",
    "set notifMsg to item 2 of argv",
    "try",
    // Prefer showing the notification through the Garvozo application …
    "tell application \"Garvozo\" to display notification notifMsg with title notifTitle",
    "on error",
    // … otherwise display it from the script itself.
    "display notification notifMsg with title notifTitle",
    "end try",
    "end run"
)

/**
 * Each script line becomes its own -e argument, and title and message follow as script arguments
 * in the order that argv items 1 and 2 expect.
 */
internal fun buildOsascriptArgs(title: String, message: String): List<String> {
    val args = mutableListOf("osascript")
    for (scriptLine in appleScriptLines()) {
        args += "-e"
        args += scriptLine
    }
    args += title
    args += message
    return args
}

/**
 * ${'$'} emits a literal dollar sign for PowerShell, while $timeoutMs is filled in by Kotlin.
 */
internal fun buildWindowsScript(timeoutMs: Long): String = """
    [void] [System.Reflection.Assembly]::LoadWithPartialName("System.Windows.Forms")
    ${'$'}objNotifyIcon = New-Object System.Windows.Forms.NotifyIcon
    ${'$'}objNotifyIcon.Icon = [System.Drawing.SystemIcons]::Information
    ${'$'}objNotifyIcon.BalloonTipIcon = "Info"
    ${'$'}objNotifyIcon.BalloonTipTitle = ${'$'}env:GARVOZO_NOTIF_TITLE
    ${'$'}objNotifyIcon.BalloonTipText = ${'$'}env:GARVOZO_NOTIF_MSG
    ${'$'}objNotifyIcon.Visible = ${'$'}True
    ${'$'}objNotifyIcon.ShowBalloonTip($timeoutMs)
""".trimIndent()
