package app.ui

/** Shows OS-level notifications (and the keyword alert sound). */
interface NotificationSender {
    /** Shows [title]/[message] for [timeoutMs]; [critical] keeps it up until dismissed. */
    fun send(title: String, message: String, timeoutMs: Long = 5000L, critical: Boolean = false)

    /** Whether this OS has a way to show notifications. */
    fun isAvailable(): Boolean

    /** Plays the alert sound that goes with a keyword notification. */
    fun dispatchPrimary()
}
