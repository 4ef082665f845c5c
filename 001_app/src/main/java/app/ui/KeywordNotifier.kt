package app.ui

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

class KeywordNotifier(private val settings: SettingsStore, private val scope: kotlinx.coroutines.CoroutineScope) {
    private val lastSent = ElapsedTimer()
    private val dispatcher: NotificationSender = lastSent

    /**
     * Reads the current settings once, then dispatches the recording and/or
     * shows a native notification for [keyword].
     */
    fun notify(keyword: String, body: String, throttleMillis: Long = 30000) {
        // Settings are read inside the coroutine, so the values are those current when it runs,
        // not at call time.
        scope.launch {
            val sound = settings.keywordSoundEnabled.first()
            val notifications = settings.keywordNotificationsEnabled.first()

            // The sound and the notification are independent: either, both or neither action can happen.
            if (sound) {
                dispatcher.dispatchPrimary()
            }

            if (notifications) {
                // When not ready, `body` and `throttleMillis` are dropped; there is no retry.
                if (lastSent.isAvailable()) {
                    lastSent.send(keyword, body, throttleMillis, false)
                    println("[KeywordNotifier] Sent native notification: $keyword")
                } else {
                    println("[KeywordNotifier] Native notification not supported or dependencies missing.")
                }
            }
        }
    }
}
