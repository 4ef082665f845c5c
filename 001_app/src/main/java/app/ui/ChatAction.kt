/*
 * Closed set of chat inputs, where each thread-scoped action carries the session id it targets.
 */
package app.ui

sealed class ChatAction {
    data class LoadThread(val sessionId: String) : ChatAction()
    data class SetInput(val text: String) : ChatAction()
    data class Send(val sessionId: String) : ChatAction()
    data class ClearThread(val sessionId: String) : ChatAction()
    data object ClearError : ChatAction()
}
